/*
 * Mutable holder for a file path and its playback settings, with no checks on any value; tempo,
 * pitch and echo start at the public defaults.
 */
package zaltanex.zillersong.mobile.activity.player;

public class SettingInfo
{
    public static final float DEFAULT_TEMPO = 1.0f;
    public static final float DEFAULT_PITCH = 0.0f;
    public static final int DEFAULT_ECHO = 0;

    private String mFilePath;

    // 속도
    private float mTempo = DEFAULT_TEMPO;
    // 음정
    private float mPitch = DEFAULT_PITCH;
    // 에코
    private int mEcho = DEFAULT_ECHO;
    // 볼륨
    private int mVolume;


    public String getFilePath() { return mFilePath; }


    /**
     * The path stays null until this is called.
     */
    public void setFilePath(String filePath) { mFilePath = filePath; }


    public float getTempo() { return mTempo; }


    /**
     * Any float is stored as given, with no clamping here.
     */
    public void setTempo(float tempo) { mTempo = tempo; }


    public float getPitch() { return mPitch; }


    public void setPitch(float pitch) { mPitch = pitch; }


    public int getEcho() { return mEcho; }


    public void setEcho(int echo) { mEcho = echo; }


    public int getVolume() { return mVolume; }


    public void setVolume(int volume) { mVolume = volume; }
}
