/*
 * Stand-in for the proprietary Vocalizer SDK (com.ixnotec.android.vocalizer), which can't be had:
 * only the members the app calls, doing the same job in a simple way of its own.
 */
package com.ixnotec.android.vocalizer;

/**
 * One voice at one operating point, as read from a voice header.
 */
public class VocalizerVoice
{
    final String language;
    final String name;
    final String operatingPoint;
    final String type;
    final String age;
    /** Data file name as the header gives it, without ".dat". */
    final String dataFile;

    VocalizerVoice(String language, String name, String operatingPoint, String type, String age, String dataFile)
    {
        this.language = language;
        this.name = name;
        this.operatingPoint = operatingPoint;
        this.type = type;
        this.age = age;
        this.dataFile = dataFile;
    }

    /** The engine's 3-letter language code, e.g. "enu". */
    public String getVoiceLanguage()
    {
        return language;
    }

    public String getVoiceName()
    {
        return name;
    }

    /** e.g. "embedded-compact", "embedded-high". */
    public String getVoiceOperatingPoint()
    {
        return operatingPoint;
    }

    public String getVoiceType()
    {
        return type;
    }

    public String getVoiceAge()
    {
        return age;
    }
}
