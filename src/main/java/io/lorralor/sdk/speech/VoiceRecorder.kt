package io.lorralor.sdk.speech

import android.annotation.SuppressLint
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import java.io.IOException
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * VoiceRecorder records the microphone to a WAV file: 16-bit mono PCM at the first of the rates
 * VoicePlayer plays that the device accepts. The caller must hold RECORD_AUDIO.
 */
class VoiceRecorder(private val filePath: String) {
    private var mAudioRecord: AudioRecord? = null
    private var mThread: Thread? = null
    private var mBufferSize = 0
    private var mSampleRate = 0
    @Volatile private var mRecording = false
    @Volatile private var mDataSize = 0L

    /**
     * Seconds of sound in the file, e.g. 64000 bytes at 16000 Hz give 2.0. Read it after stop.
     */
    val duration: Double
        get() = if (mSampleRate > 0) mDataSize / (mSampleRate * BYTES_PER_SAMPLE.toDouble()) else 0.0

    @SuppressLint("MissingPermission")
    private fun createAudioRecord(): AudioRecord? {
        for (sampleRate in SAMPLE_RATE_CANDIDATES) {
            val sizeInBytes = AudioRecord.getMinBufferSize(sampleRate, CHANNEL, ENCODING)
            if (sizeInBytes <= 0) {
                continue
            }
            val audioRecord = AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, CHANNEL, ENCODING, sizeInBytes)
            if (audioRecord.state == AudioRecord.STATE_INITIALIZED) {
                mBufferSize = sizeInBytes
                mSampleRate = sampleRate
                return audioRecord
            } else {
                audioRecord.release()
            }
        }
        return null
    }

    fun start() {
        // A repeated start ends the earlier recording first.
        stop()
        val audioRecord = createAudioRecord() ?: throw RuntimeException("Cannot instantiate VoiceRecorder")
        mAudioRecord = audioRecord
        mDataSize = 0
        mRecording = true
        audioRecord.startRecording()
        mThread = Thread(ProcessVoice(audioRecord))
        mThread!!.start()
    }

    /**
     * Stops recording and waits for the thread, so the file is complete when this returns.
     */
    fun stop() {
        mRecording = false
        mAudioRecord?.stop()
        mThread?.join()
        mThread = null
        mAudioRecord?.release()
        mAudioRecord = null
    }

    private inner class ProcessVoice(private val audioRecord: AudioRecord) : Runnable {

        override fun run() {
            try {
                RandomAccessFile(filePath, "rw").use { file ->
                    file.setLength(0)
                    // The header's sizes are known only at the end, so it is written last.
                    file.write(ByteArray(HEADER_SIZE))
                    val buffer = ByteArray(mBufferSize)
                    while (mRecording) {
                        val size = audioRecord.read(buffer, 0, buffer.size)
                        if (size < 0) {
                            break
                        }
                        file.write(buffer, 0, size)
                        mDataSize += size
                    }
                    file.seek(0)
                    file.write(wavHeader(mDataSize, mSampleRate))
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    companion object {
        private val SAMPLE_RATE_CANDIDATES = intArrayOf(16000, 11025, 22050, 44100)
        private const val CHANNEL = AudioFormat.CHANNEL_IN_MONO
        private const val ENCODING = AudioFormat.ENCODING_PCM_16BIT
        private const val BYTES_PER_SAMPLE = 2
        private const val HEADER_SIZE = 44

        // The canonical 44-byte header of a PCM WAV file (RIFF, fmt and data chunks).
        private fun wavHeader(dataSize: Long, sampleRate: Int): ByteArray {
            return ByteBuffer.allocate(HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN).apply {
                put("RIFF".toByteArray()).putInt((dataSize + HEADER_SIZE - 8).toInt()).put("WAVE".toByteArray())
                put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(1)
                putInt(sampleRate).putInt(sampleRate * BYTES_PER_SAMPLE).putShort(BYTES_PER_SAMPLE.toShort()).putShort(16)
                put("data".toByteArray()).putInt(dataSize.toInt())
            }.array()
        }
    }
}
