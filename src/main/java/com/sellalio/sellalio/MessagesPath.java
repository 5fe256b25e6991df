package com.sellalio.sellalio;

/**
 * Payload encoding of the messages sent to the watch.
 */
public class MessagesPath {

    /**
     * Each pattern value takes two bytes, low part then high part, base 128, as in
     * WearMessageSender.sendMindtime: 300 gives 44 then 2.
     */
    public static byte[] PatternToBytes(int[] pattern) {
        byte[] data = new byte[pattern.length * 2];
        for (int i = 0; i < pattern.length; i++) {
            data[2 * i] = (byte) (pattern[i] % 128);
            data[2 * i + 1] = (byte) (pattern[i] / 128);
        }
        return data;
    }
}
