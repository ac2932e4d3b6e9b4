package com.lanvivel.library;

/**
 * Smooths a stream of sensor vectors: each output keeps smoothPercent % of the previous output and
 * takes the rest from the new reading. 0 passes readings through unchanged.
 */
public class LanvivelLowPassFilter {
	private float mKeep = 0;
	private float[] mOutput = null;

	public LanvivelLowPassFilter(int smoothPercent) {
		mKeep = smoothPercent / 100.0f;
	}

	/**
	 * Returns a new array; the first reading after construction or reset() is passed as it is.
	 */
	public float[] apply(float[] input) {
		float[] output = input.clone();
		if (mOutput != null && mOutput.length == input.length) {
			for (int i = 0; i < input.length; i++) {
				output[i] = mOutput[i] * mKeep + input[i] * (1 - mKeep);
			}
		}
		mOutput = output;
		return output.clone();
	}

	public void reset() {
		mOutput = null;
	}
}
