package com.soldanex.soldanex;

/**
 * Stepwise exponential gain ramp between 0.01 and 1. A direction of 0 ramps up; any other value ramps
 * down.
 */
class VolumeFade {
  public int getDirection() {
    return direction;
  }

  int direction;
  int channelCount;   // number of channels in the frame
  float gain;       // this is the gain
  float durationSeconds;   // duration of fading in seconds
  int samplesPerStep; // number of samples passed between increasing the gain
  int stepCounter;  // number of samples elapsed
  float stepMultiplier;

  public VolumeFade(VolumeFade previous, int direction, float sampleRate, float durationSeconds, int channels) {
    this.channelCount = channels;
    this.direction = direction;
    this.durationSeconds = durationSeconds;
    // At 44100 Hz over 2 s, fadeFrames is 88200, samplesPerStep is 147 and steps is 600. Under 600
    // frames the gain steps every frame.
    int fadeFrames = (int) (sampleRate * this.durationSeconds);
    this.samplesPerStep = Math.max(1, (int) Math.ceil(fadeFrames / 600));
    int steps = fadeFrames / Math.max(1, this.samplesPerStep);
    this.stepCounter = 0;

    if (this.direction == 0) {
      // After `steps` multiplications by (1/0.01)^(1/steps), the gain goes from 0.01 to 1.
      this.stepMultiplier = (float) Math.pow(1.0 / 0.01f, 1f / (double) steps);
      this.gain = 0.01f;
    } else {
      this.stepMultiplier = (float) Math.pow(0.01f, 1f / (double) steps);
      this.gain = 1f;
    }

    // Starting from the previous fade's gain means reversing direction mid-fade does not jump; the
    // multiplier still spans the full range.
    if (previous != null) {
      // If a fade is already in progress, start at the equivalent level.
      this.gain = previous.gain;
    }
  }

  /**
   * Apply fading to the frame.
   *
   * @param buffer         Sample buffers, one per channel.
   * @param channelOffsets Offsets from each channel in the buffer.
   * @param nFrames        The number of frames in the buffer.
   * @return True if the fade has completed.
   */
  protected Boolean applyFade(float[][] buffer, int[] channelOffsets, int nFrames) {
    for (int i = 0; i < nFrames; i++) {
      for (int channel = 0; channel < channelCount; channel++) {
        buffer[channel][channelOffsets[channel] + i] *= gain;
      }

      stepCounter++;
      // Gain changes once every samplesPerStep frames, and every channel of a frame gets the same
      // gain.
      if (stepCounter == samplesPerStep) {
        stepCounter = 0;
        gain *= stepMultiplier;
        if (direction == 0) {
          if (gain >= 1f) {
            gain = 1f;
            return true;
          }
        } else {
          if (gain <= 0.01f) {
            // Once the gain falls to 0.01 or below, the rest of this buffer is silenced and the
            // fade reports done.
            gain = 0f;
            for (; i < nFrames; i++) {
              for (int channel = 0; channel < channelCount; channel++) {
                buffer[channel][channelOffsets[channel] + i] = 0f;
              }
            }
            return true;
          }
        }
      }
    }

    return false;
  }
}
