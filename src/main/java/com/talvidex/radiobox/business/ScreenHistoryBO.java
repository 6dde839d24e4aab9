/*
 * Keeps one shared, lazily created stack of visited screens with optional data, capped at 20
 * entries, for back navigation. add pushes a screen, and get pops back to the previous one or
 * returns an EXIT entry. The restoring flag makes the next add a no-op.
 */
package com.talvidex.radiobox.business;

import com.talvidex.radiobox.runnable.ScreenHistory;
import com.talvidex.radiobox.ui.Screen;

import java.util.ArrayList;

public class ScreenHistoryBO
{
    private static ScreenHistoryBO screenHistoryBO;
    private ArrayList<ScreenHistory> history = new ArrayList<ScreenHistory>();
    private Boolean isRestoring = Boolean.FALSE;
    private int backCount = 0;

    public static ScreenHistoryBO getInstance()
    {
        if (screenHistoryBO == null)
        {
            screenHistoryBO = new ScreenHistoryBO();
        }

        return screenHistoryBO;
    }

    public void add(int screen)
    {
        add(screen, null);
    }

    /**
     * Skips the push exactly once when restoring is set, clearing the flag instead. A real push
     * resets the count of consecutive back steps.
     */
    public void add(int screen, Object data)
    {
        if (!isRestoring)
        {
            ScreenHistory sh = new ScreenHistory(screen, data);
            history.add(sh);

            // If too big, reduce the stack
            if (history.size() > 20)
            {
                history.remove(0);
            }

            backCount = 0;
        }
        else
        {
            // After the try to restore, just reset it again in order to its restoring status
            isRestoring = Boolean.FALSE;
        }
    }

    /**
     * Removes the current top and returns the entry below it without removing it. For example,
     * with [A,B,C] it returns B and leaves [A,B]. An add of that returned entry without restoring
     * set appends it again. With one entry or none, or on the fourth back step since the last
     * push, it returns EXIT and leaves the stack unchanged.
     */
    public ScreenHistory get()
    {
        ScreenHistory history;
        int size = this.history.size();

        if (size > 1)
        {
            backCount++;

            if (backCount > 3)
            {
                history = new ScreenHistory(Screen.EXIT, null);
            }
            else
            {
                history = this.history.get(size - 2);

                this.history.remove(size - 1);
            }
        }
        else
        {
            history = new ScreenHistory(Screen.EXIT, null);
        }

        return history;
    }

    public void setRestoring(Boolean value)
    {
        this.isRestoring = value;
    }

    /**
     * Uses the same size test as get, so true means get can step back unless the back-step limit
     * has been reached.
     */
    public boolean containsHistory()
    {
        int size = this.history.size();

        if (size > 1)
        {
            return true;
        }
        else
        {
            return false;
        }
    }
}
