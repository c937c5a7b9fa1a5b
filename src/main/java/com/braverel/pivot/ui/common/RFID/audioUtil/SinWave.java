package com.braverel.pivot.ui.common.RFID.audioUtil;

public class SinWave {

	public static final double TWOPI = 6.283;
	public static final int HEIGHT = 127;

	/***********************************************
	 * sine
	 *
	 * @param audioData
	 * @param wavelength
	 *            :: controls the freq of the sine curve
	 * @param samples
	 *            :: # of samples to gen per batch
	 *
	 * @return
	 ***********************************************/
	public static byte[] sin(byte[] audioData, int wavelength, int samples) {
		for (int x = 0; x < samples; x++) {
			// The phase repeats every wavelength samples, and wavelength 0 throws
			// ArithmeticException. x=0 gives 127, and the peak 254 is stored as byte -2.
			audioData[x] = (byte) ((1 - Math.sin((x % wavelength * 1.0 / wavelength) * TWOPI)) * HEIGHT);
		}

		return audioData;
	}
}
