/*
 * Keeps a moving average over a fixed-size ring of samples, updating the running total on each add
 * instead of summing the ring again.
 */
package com.mimenia.procharts.utils;

public class Rolling {
    private double samples[];
    private double total;
    private int index;
    private int size;

    public Rolling(int size) {
        total = 0.0;
        index = 0;
        this.size = size;
        samples = new double[size];
        for (int i = 0; i < size; i++)
            samples[i] = 0.0;
    }

    /**
     * Subtracts the sample being overwritten before adding x, so total always equals the ring's
     * sum.
     */
    public void add(double x) {
        total -= samples[index];
        samples[index] = x;
        total += x;
        if (++index == size)
            index = 0;
    }

    private int getNonZeroCount() {
        int nz = 0;
        for (int i = 0; i < size; i++) {
            if (samples[i] != 0)
                nz++;
        }
        return nz;
    }

    /**
     * Divides by the non-zero samples only, so zeros count as empty slots: with size 4, adding 2
     * and 4 gives 6 / 2 = 3.
     */
    public double getAverage() {
        return (getNonZeroCount() != 0) ? total / getNonZeroCount() : 0;
    }
}
