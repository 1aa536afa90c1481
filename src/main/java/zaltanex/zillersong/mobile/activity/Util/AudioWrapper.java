/*
 * Reads the device's output sample rate and frames per buffer from AudioManager. It falls back to
 * 48000 and 480 when the service or a property is unavailable.
 */
package zaltanex.zillersong.mobile.activity.Util;

import android.content.Context;
import android.media.AudioManager;

public class AudioWrapper  {

    private void init(Context context) {
            AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

            String sampleRate = null;
            String framesPerBuffer = null;

          if (manager != null) {
                sampleRate = manager.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
                framesPerBuffer = manager.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);
            }

            // getProperty returns a string or null, and a null value is replaced by the default. A
            // non-numeric string would make the parseInt calls below throw NumberFormatException.
            if (sampleRate == null) {
                sampleRate = "48000";
            }
            if (framesPerBuffer == null) {
                framesPerBuffer = "480";
            }
            Integer.parseInt(sampleRate);
            Integer.parseInt(framesPerBuffer);
    }
}
