/**
 * Class for stopwatching.
 * Measures elapsed time, which can be frozen and resumed.
 */
public final class Stopwatch
{
    /**
     * The start time of the timer.
     */
    private long startTime = 0;

    /**
     * The stop time of the timer.
     */
    private long stopTime = 0;

    /**
     * Creates the watch with its start at the current moment and the time frozen.
     */
    public Stopwatch()
    {
        startTime = System.currentTimeMillis();
        // freeze() records this moment as frozenAt, so a new watch reads 0 seconds until resume()
        // lets time advance.
        freeze();
    }

    public void setElapsedSeconds(int elapsedSeconds)
    {
        // int arithmetic; e.g. 90 puts startTime 90000 ms back. Values above 2,147,483 overflow
        // before widening to long.
        startTime = System.currentTimeMillis() - elapsedSeconds * 1000;
    }
    
    /**
     * Flag for completed task.
     */
    private boolean complete = false;

    /**
     * the measured time is frozen.
     */
    private boolean frozen = false;

    /**
     * the measured time is advancing.
     */
    private boolean counting = true;

    /**
     * the time limit.
     */
    private long limitTime = -1;

    /**
     * Freeze the measured time at the current moment.
     */
    public final void freeze()
    {
        if (frozen)
        {
            return;
        }
        frozenAt = System.currentTimeMillis();
        frozen = true;
        counting = false;
    }

    /**
     * Resume counting, leaving out the time spent frozen.
     */
    public final void resume()
    {
        if (counting)
        {
            return;
        }
        // The frozen span is added to startTime so it is left out: frozen at 10,000 and resumed at
        // 13,000 moves startTime 3,000 later.
        startTime += System.currentTimeMillis() - frozenAt;
        frozen = false;
        counting = true;
    }

    /**
     * Complete the task and stop the watch.
     */
    private void complete()
    {
        stopTime = System.currentTimeMillis();
        complete = true;
    }

    /**
     * Check for time limit
     * @return true if the timeLimit is used, false otherwise.
     */
    private boolean hasLimitedTime()
    {
        // The limit applies only when limitTime is positive; it starts at -1.
        if (limitTime > 0)
        {
            return true;
        }
        return false;
    }

    /**
     * The moment at which the time was frozen.
     */
    private long frozenAt = 0;
    /**
     * Get the duration of the measured operation in integer seconds value.
     * @return the duration of the operation in seconds.
     */
    public final int getSeconds()
    {
        long duration = 0;
        if (frozen)
        {
            duration = frozenAt - startTime;
        }
        else
        {
            if (complete)
            {
                duration = stopTime - startTime;
            }
            else
            {
                duration = System.currentTimeMillis() - startTime;
                if (hasLimitedTime())
                {
                    // Past the limit the watch completes, pinned at exactly limitTime.
                    if (duration > limitTime)
                    {
                        complete();
                        stopTime = startTime + limitTime;
                        duration = limitTime;
                    }
                }
            }
        }
        return (int) (duration / 1000);
    }

    public final String getFormattedTime()
    {
        long duration = 0;
        if (frozen)
        {
            duration = frozenAt - startTime;
        }
        else
        {
            if (complete)
            {
                duration = stopTime - startTime;
            }
            else
            {
                duration = System.currentTimeMillis() - startTime;
                if (hasLimitedTime())
                {
                    if (duration > limitTime)
                    {
                        complete();
                        stopTime = startTime + limitTime;
                        duration = limitTime;
                    }
                }
            }
        }

        int[] fields;
        // With a limit the text shows time remaining, not time elapsed.
        if (hasLimitedTime())
        {
            fields = convertMS(limitTime - duration);
        }
        else
        {
            fields = convertMS(duration);
        }

        StringBuffer buf = new StringBuffer();

        if (fields[0] < 10)
        {
            buf.append(0);
        }
        buf.append(fields[0]);
        buf.append(":");

        if (fields[1] < 10)
        {
            buf.append(0);
        }
        buf.append(fields[1]);
        buf.append(":");

        if (fields[2] < 10)
        {
            buf.append(0);
        }
        buf.append(fields[2]);

        return buf.toString();
    }

    private static int[] convertMS(long millis)
    {
        final int[] fields = new int[3];

        // E.g. 3,725,000 ms is 3,725 s, giving 1 h, 2 min, 5 s, formatted "01:02:05"; hours are
        // not capped at two digits.
        final int sec = (int) (millis / (long) 1000);
        // Seconds
        fields[2] = (sec % 60);
        // Minutes
        fields[1] = (sec % (60*60) / 60);
        // Hours
        fields[0] = (sec / (60*60));

        return fields;
    }
}
