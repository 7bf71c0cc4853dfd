/*
 * Interpolates colors by time of day between timed color points. AddColorPoint stores each point's
 * seconds since midnight with its background and particle arrays in three parallel lists. The
 * getters recompute the output buffers only on occasional calls, by finding the pair of
 * consecutive points whose interval holds the current time and blending linearly between them. The
 * last point pairs with the first, so the schedule wraps around midnight.
 */
package com.talbevio.particleslivewallpaper;

import java.util.ArrayList;
import java.util.Calendar;

public class DayNightColorManager implements ColorManager{
    /**
     * Output buffers, overwritten in place and returned by the getters, so callers see later
     * updates in the same arrays.
     */
    private float[] BGColor;
    private float[] ParticleColors;
    private int Counter;
    private ArrayList<Integer> PointTimes;
    private ArrayList<float[]> PointBGColors;
    private ArrayList<float[]> PointParticleColors;
    /**
     * Where the interval search starts; it persists between updates so the usual case finds the
     * current interval at once.
     */
    private int PointIndex;
    int COUNTER_LIMIT = 60;
    public DayNightColorManager() {
        ParticleColors = new float[30];
        BGColor = new float[3];
        PointTimes = new ArrayList<>();
        PointBGColors = new ArrayList<>();
        PointParticleColors = new ArrayList<>();
        // Starting above COUNTER_LIMIT makes the first getter call recompute.
        Counter = 100;
        PointIndex = 0;
    }

    /**
     * Points must be added in ascending time; particle arrays shorter than 30 floats are skipped,
     * and each addition forces a recompute on the next getter call.
     */
    public void AddColorPoint(int hour, int minute, int second, float[] bg, float[] particles) {
        if (particles.length < 30)
            return;
        PointTimes.add(hour * 60 * 60 + minute * 60 + second);
        PointBGColors.add(bg);
        PointParticleColors.add(particles);
        PrepareToUpdateNextTime();
    }

    public void ClearColorPoints() {
        PointTimes.clear();
        PointBGColors.clear();
        PointParticleColors.clear();
        PointIndex = 0;
        PrepareToUpdateNextTime();
    }

    @Override
    public float[] GetBGColor() {
        UpdateColorsSometimes();
        return BGColor;
    }

    @Override
    public float[] GetParticleColors() {
        UpdateColorsSometimes();
        return ParticleColors;
    }

    @Override
    public void UpdateNow() {
        UpdateColors();
    }

    private void PrepareToUpdateNextTime()
    {
        Counter = COUNTER_LIMIT;
    }

    /**
     * After a recompute the counter climbs from 0 to 60, so colors refresh on one call in every
     * 61.
     */
    private void UpdateColorsSometimes() {
        if (Counter < COUNTER_LIMIT)
            Counter++;
        else {
            Counter = 0;
            UpdateColors();
        }
    }

    private void UpdateColors() {
        if (PointTimes.size() == 0)
            return;

        Calendar calendar = Calendar.getInstance();
        int time = calendar.get(Calendar.HOUR_OF_DAY) * 60 * 60 + calendar.get(Calendar.MINUTE) * 60 + calendar.get(Calendar.SECOND);

        // Walks the points cyclically until an interval holds the current time; an interval whose
        // end is at or before its start covers the span around midnight, and a single point pairs
        // with itself and always matches.
        while (true) {
            PointIndex %= PointTimes.size();
            int pointIndexNext = (PointIndex + 1) % PointTimes.size();
            int timeStart = PointTimes.get(PointIndex), timeEnd = PointTimes.get(pointIndexNext);
            boolean shouldInterpolate;
            if (timeEnd <= timeStart)// interval wraps past midnight
            {
                shouldInterpolate = time <= timeEnd || timeStart <= time;
            }
            else// interval lies within the same day
            {
                shouldInterpolate = timeStart <= time && time <= timeEnd;
            }
            if (shouldInterpolate)
            {
                // Shifts wrapped times forward a day so the fraction stays in 0..1: from 19:00 to
                // 00:00, at 23:00 it is (82800 - 68400) / (86400 - 68400) = 0.8.
                if (timeEnd <= timeStart)
                    timeEnd = ConvertToNextPeriod(timeEnd);
                if (time < timeStart)
                    time = ConvertToNextPeriod(time);
                float f = (float)(time - timeStart) / (timeEnd - timeStart);
                for (int i = 0; i < ParticleColors.length; i++)
                {
                    float start = PointParticleColors.get(PointIndex)[i];
                    ParticleColors[i] = start + (PointParticleColors.get(pointIndexNext)[i] - start) * f;
                }
                for (int i = 0; i < BGColor.length; i++)
                {
                    float start = PointBGColors.get(PointIndex)[i];
                    BGColor[i] = start + (PointBGColors.get(pointIndexNext)[i] - start) * f;
                }
                return;
            }
            PointIndex++;
        }
    }

    private int ConvertToNextPeriod(int time)
    {
        return time + 24 * 60 * 60;
    }
}
