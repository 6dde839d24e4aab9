package com.talvidex.radiobox.runnable;

/**
 * One entry of the screen history: the screen id and the data it was opened with.
 */
public class ScreenHistory {

    private int screen;
    private Object data;

    public ScreenHistory(int screen, Object data) {
        this.screen = screen;
        this.data = data;
    }

    public int getScreen() {
        return screen;
    }

    public Object getData() {
        return data;
    }
}
