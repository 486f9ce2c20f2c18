/*
 * Keeps an AtomicLong within minValue..maxValue, using initialValue as the fallback. Writes check
 * the candidate with checkRange, which stores initialValue whenever the candidate is out of range,
 * so a rejected set still resets the value. Arithmetic and update methods run unchecked on the
 * AtomicLong and pass the value it returned to checkStored. checkStored resets the stored value
 * only while that value is out of range. Conversions and the bound getters read without any check.
 */
package com.java.comn.enhance;

import com.java.comn.util.AssertUtil;

import java.util.concurrent.atomic.AtomicLong;
import java.util.function.LongBinaryOperator;
import java.util.function.LongUnaryOperator;

/**
 * 特定范围内的原子长整数
 *
 */
public class RangeAtomicLong {
    private final AtomicLong atomicLong = new AtomicLong();
    private long minValue;
    private long maxValue;
    private long initialValue;

    public RangeAtomicLong() {
        this(0, Long.MAX_VALUE, 0);
    }

    public RangeAtomicLong(long maxValue) {
        this(0, maxValue, 0);
    }

    public RangeAtomicLong(long minValue, long maxValue) {
        this(minValue, maxValue, minValue);
    }

    public RangeAtomicLong(long minValue, long maxValue, long initialValue) {
        AssertUtil.notTrue(minValue > maxValue, "minValue cannot be greater than maxValue");
        AssertUtil.isTrue(initialValue >= minValue && initialValue <= maxValue, "initialValue only be between the minValue and maxValue");
        
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.initialValue = initialValue;
        atomicLong.set(this.initialValue);
    }

    /**
     * Returns an in-range value unchanged. Otherwise it loops until the stored value is back in
     * range or a compareAndSet from the current out-of-range value to initialValue succeeds, so an
     * in-range value another thread wrote meanwhile is not overwritten. Either way it returns
     * initialValue. Example: range 0..10, initialValue 5, stored 10; incrementAndGet stores 11,
     * the CAS turns 11 into 5, and 5 is returned.
     */
    private final long checkStored(long value) {
        if (value >= minValue && value <= maxValue)
            return value;
        long current = atomicLong.get();
        while ((current < minValue || current > maxValue) && !atomicLong.compareAndSet(current, initialValue))
            current = atomicLong.get();
        return initialValue;
    }

    /**
     * Unlike checkStored, an out-of-range candidate sets initialValue unconditionally, overwriting
     * whatever is stored.
     */
    private final long checkRange(long value) {
        final boolean inValue = value>=minValue&&value<=maxValue;
        if (!inValue) {
            atomicLong.set(initialValue);
            value = initialValue;
        }
        return value;
    }

    //basic func

    public final long get() {
        return checkStored(atomicLong.get());
    }

    public final void set(long newValue) {
        // An out-of-range input has already stored initialValue inside checkRange, so no else
        // branch is needed.
        if (checkRange(newValue) == newValue)
            atomicLong.set(newValue);
    }

    public final void lazySet(long newValue) {
        if (checkRange(newValue) == newValue)
            atomicLong.lazySet(newValue);
    }

    public final long getAndSet(long newValue) {
        // For an out-of-range newValue this returns the value read after the reset, normally
        // initialValue, not the previous one.
        if (checkRange(newValue) == newValue)
            return atomicLong.getAndSet(newValue);
        else
            return atomicLong.get();
    }

    public final boolean compareAndSet(long expect, long update) {
        if (checkRange(update) == update)
            return atomicLong.compareAndSet(expect, update);
        else
            return false;
    }

    public final boolean weakCompareAndSet(long expect, long update) {
        if (checkRange(update) == update)
            return atomicLong.weakCompareAndSet(expect, update);
        else
            return false;
    }

    //add func

    public final long getAndIncrement() {
        return checkStored(atomicLong.getAndIncrement());
    }

    public final long getAndDecrement() {
        return checkStored(atomicLong.getAndDecrement());
    }

    /**
     * The delta is an int, widened to long before AtomicLong adds it.
     */
    public final long getAndAdd(int delta) {
        return checkStored(atomicLong.getAndAdd(delta));
    }

    public final long incrementAndGet() {
        return checkStored(atomicLong.incrementAndGet());
    }

    public final long decrementAndGet() {
        return checkStored(atomicLong.decrementAndGet());
    }

    public final long addAndGet(long delta) {
        return checkStored(atomicLong.addAndGet(delta));
    }

    //update func

    public final long getAndUpdate(LongUnaryOperator updateFunction) {
        return checkStored(atomicLong.getAndUpdate(updateFunction));
    }

    public final long updateAndGet(LongUnaryOperator updateFunction) {
        return checkStored(atomicLong.updateAndGet(updateFunction));
    }

    public final long getAndAccumulate(long x,
                               LongBinaryOperator accumulatorFunction) {
        return checkStored(atomicLong.getAndAccumulate(x, accumulatorFunction));
    }

    public final long accumulateAndGet(long x,
                               LongBinaryOperator accumulatorFunction) {
        return checkStored(atomicLong.accumulateAndGet(x, accumulatorFunction));
    }

    //extend func
    
    public int intValue() {
        // Narrows the stored long to int, dropping its upper 32 bits, with no range check.
        return atomicLong.intValue();
    }

    public long longValue() {
        return atomicLong.longValue();
    }

    public float floatValue() {
        return atomicLong.floatValue();
    }

    public double doubleValue() {
        return atomicLong.doubleValue();
    }

    public long getMinValue() {
        return minValue;
    }

    public long getMaxValue() {
        return maxValue;
    }

    public long getInitialValue() {
        return initialValue;
    }
}
