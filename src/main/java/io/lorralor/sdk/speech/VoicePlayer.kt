/*
 * Plays a raw PCM file from device storage through an AudioTrack, streaming it on a background
 * thread. start calls stop first, then builds a mono 16-bit streaming track at the first candidate
 * sample rate the device accepts. It sizes a shared buffer to that track's minimum buffer size and
 * launches ProcessVoice. The worker reads the file into that buffer and writes each chunk to the
 * track while holding mLock, the same lock stop takes, so stop cannot release the track mid-write.
 * The callback runs when the file ends or reading fails, but not when stop interrupts the thread.
 */
package io.lorralor.sdk.speech

import android.annotation.SuppressLint
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException

/**
 * VoicePlayer for recorded audio on device.
 */
class VoicePlayer(private val filePath: String, private val mCallback: (Unit) -> Unit) {
    private val mLock = Any()
    private var mAudioTrack: AudioTrack? = null
    private var mThread: Thread? = null
    private var mBuffer: ByteArray? = null

    /**
     * Tries each rate in order, skipping one when getMinBufferSize reports ERROR_BAD_VALUE or the
     * track fails to initialize. If 16000 is rejected, 11025 is tried next, and null comes back
     * when all four fail.
     */
    private fun createAudioTrack(): AudioTrack? {
        for (sampleRate in SAMPLE_RATE_CANDIDATES) {
            val sizeInBytes = AudioTrack.getMinBufferSize(sampleRate, CHANNEL, ENCODING)
            if (sizeInBytes == AudioTrack.ERROR_BAD_VALUE) {
                continue
            }
            val audioTrack = AudioTrack(
                AudioManager.STREAM_MUSIC,
                sampleRate, CHANNEL, ENCODING,
                sizeInBytes, MODE
            )
            if (audioTrack.state == AudioTrack.STATE_INITIALIZED) {
                // The buffer matches the track's minimum buffer size, so each read hands the track
                // at most that many bytes.
                mBuffer = ByteArray(sizeInBytes)
                return audioTrack
            } else {
                audioTrack.release()
            }
        }
        return null
    }

    fun start() {
        // A repeated start releases the previous track and interrupts the previous thread before
        // new ones replace them.
        stop()
        mAudioTrack = createAudioTrack()
        if (mAudioTrack == null)
            throw RuntimeException("Cannot instantiate VoicePlayer")
        mAudioTrack!!.play()
        mThread = Thread(ProcessVoice())
        mThread!!.start()
    }

    fun stop() = synchronized(mLock) {

        mThread?.interrupt()
        mThread = null

        mAudioTrack?.let {
            it.stop()
            it.release()
        }

        mAudioTrack = null
        mBuffer = null

    }

    private inner class ProcessVoice : Runnable {

        override fun run() {
            val input = File(filePath)
            try {
                val fis = FileInputStream(input)
                // Streams the file into the audio track until its end or until the thread is interrupted
                while (true) {
                    synchronized(mLock) {
                        // stop interrupts, then nulls the track and buffer inside this same lock,
                        // so the worker sees the interrupt before it touches the cleared fields.
                        if (Thread.currentThread().isInterrupted) {
                            fis.close()
                            return
                        }
                        // At end of file read returns -1: playback is over and mCallback reports it.
                        val size = fis.read(mBuffer)
                        if (size < 0) {
                            fis.close()
                            mCallback(Unit)
                            return
                        }
                        // A zero-byte read writes nothing and the loop reads again.
                        if (size > 0) {
                            mAudioTrack!!.write(mBuffer!!, 0, size)
                        }
                    }
                }
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
                mCallback(Unit)
            } catch (e: IOException) {
                e.printStackTrace()
                mCallback(Unit)
            }
        }
    }

    companion object {
        /**
         * Earlier entries are preferred, because createAudioTrack returns the first rate that
         * initializes.
         */
        @SuppressLint("InlinedApi")
        private val SAMPLE_RATE_CANDIDATES = intArrayOf(16000, 11025, 22050, 44100)
        private const val CHANNEL = AudioFormat.CHANNEL_OUT_MONO
        private const val ENCODING = AudioFormat.ENCODING_PCM_16BIT
        private const val MODE = AudioTrack.MODE_STREAM
    }
}
