package com.ea.nimble;

/**
 * An error of the Nimble framework: a code and a message. Services hand it to their callbacks,
 * and the bridge passes it on to native code.
 */
public class Error extends Exception {

	public enum Code {
		// The service or the data asked for is not available.
		NOT_AVAILABLE
	}

	private final Code m_code;

	public Error(Code code, String message) {
		super(message);
		m_code = code;
	}

	@Override
	public String toString() {
		return "Error(" + m_code + ", " + getMessage() + ")";
	}
}
