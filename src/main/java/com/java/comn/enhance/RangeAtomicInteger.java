/*
 * Wraps an AtomicInteger so the values callers read stay within minValue..maxValue, with
 * initialValue as the fallback. Writes check the candidate first and store initialValue in place
 * of an out-of-range one. Arithmetic and update methods run unchecked on the AtomicInteger, then
 * pass the value it returned through checkRange. checkRange both substitutes initialValue and
 * repairs the stored value while it is still out of range.
 */
package com.java.comn.enhance;

import com.java.comn.util.AssertUtil;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.IntBinaryOperator;
import java.util.function.IntUnaryOperator;

/**
 * 特定范围内的原子整数
 *
 */
public class RangeAtomicInteger {
    private final AtomicInteger atomicInteger = new AtomicInteger();
    private int minValue;
    private int maxValue;
    private int initialValue;

    public RangeAtomicInteger() {
        this(0, Integer.MAX_VALUE, 0);
    }

    public RangeAtomicInteger(int maxValue) {
        this(0, maxValue, 0);
    }

    public RangeAtomicInteger(int minValue, int maxValue) {
        this(minValue, maxValue, minValue);
    }

    /**
     * Checks min ≤ max and min ≤ initial ≤ max through AssertUtil before any field is stored;
     * every other method relies on initialValue being in range to use it as the fallback.
     */
    public RangeAtomicInteger(int minValue, int maxValue, int initialValue) {
        AssertUtil.notTrue(minValue > maxValue, "minValue cannot be greater than maxValue");
        AssertUtil.isTrue(initialValue >= minValue && initialValue <= maxValue, "initialValue only be between the minValue and maxValue");
        
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.initialValue = initialValue;
        atomicInteger.set(this.initialValue);
    }

    /**
     * Out-of-range input is replaced by initialValue; the stored value is reset to initialValue
     * only while it is itself out of range. The set and compareAndSet methods reset it for an
     * out-of-range candidate, so set(-1) on a 0..10 range leaves initialValue stored.
     */
    private final int checkRange(int value) {
        final boolean inValue = value>=minValue&&value<=maxValue;
        if (!inValue) {
            atomicInteger.updateAndGet(cur -> cur >= minValue && cur <= maxValue ? cur : initialValue);
            value = initialValue;
        }
        return value;
    }

    //basic func

    public final int get() {
        return checkRange(atomicInteger.get());
    }

    public final void set(int newValue) {
        // Because initialValue lies in the range, checkRange returns newValue unchanged exactly
        // when newValue is in range; otherwise the else branch stores initialValue.
        if (checkRange(newValue) == newValue)
            atomicInteger.set(newValue);
        else
            atomicInteger.set(initialValue);
    }

    public final void lazySet(int newValue) {
        if (checkRange(newValue) == newValue)
            atomicInteger.lazySet(newValue);
        else
            atomicInteger.lazySet(initialValue);
    }

    public final int getAndSet(int newValue) {
        if (checkRange(newValue) == newValue)
            return atomicInteger.getAndSet(newValue);
        else {
            // An out-of-range newValue resets the value and returns what is read afterwards,
            // normally initialValue, not the previous value.
            atomicInteger.set(initialValue);
            return atomicInteger.get();
        }
    }

    public final boolean compareAndSet(int expect, int update) {
        if (checkRange(update) == update)
            return atomicInteger.compareAndSet(expect, update);
        else {
            // The expected value plays no part here: an out-of-range update resets to initialValue
            // and reports failure.
            atomicInteger.set(initialValue);
            return false;
        }
    }

    public final boolean weakCompareAndSet(int expect, int update) {
        if (checkRange(update) == update)
            return atomicInteger.weakCompareAndSet(expect, update);
        else {
            atomicInteger.set(initialValue);
            return false;
        }
    }

    //add func

    public final int getAndIncrement() {
        // Only the returned value is checked, and for the getAnd forms that is the value before
        // the change, so the stored result of this step is first checked by a later call.
        return checkRange(atomicInteger.getAndIncrement());
    }

    public final int getAndDecrement() {
        return checkRange(atomicInteger.getAndDecrement());
    }

    public final int getAndAdd(int delta) {
        return checkRange(atomicInteger.getAndAdd(delta));
    }

    public final int incrementAndGet() {
        // Example with range 0..10 and initialValue 0: at 10 the increment stores 11, checkRange
        // sees 11 out of range, resets the stored value to 0 and returns 0, so the counter wraps
        // to its start. With the default range, an increment past Integer.MAX_VALUE overflows to a
        // negative number and wraps the same way.
        return checkRange(atomicInteger.incrementAndGet());
    }

    public final int decrementAndGet() {
        return checkRange(atomicInteger.decrementAndGet());
    }

    public final int addAndGet(int delta) {
        return checkRange(atomicInteger.addAndGet(delta));
    }

    //update func

    public final int getAndUpdate(IntUnaryOperator updateFunction) {
        return checkRange(atomicInteger.getAndUpdate(updateFunction));
    }

    public final int updateAndGet(IntUnaryOperator updateFunction) {
        return checkRange(atomicInteger.updateAndGet(updateFunction));
    }

    public final int getAndAccumulate(int x,
                               IntBinaryOperator accumulatorFunction) {
        return checkRange(atomicInteger.getAndAccumulate(x, accumulatorFunction));
    }

    public final int accumulateAndGet(int x,
                               IntBinaryOperator accumulatorFunction) {
        return checkRange(atomicInteger.accumulateAndGet(x, accumulatorFunction));
    }

    //extend func
    
    public int intValue() {
        // Unlike get, these conversions return the stored value as is, even when an unchecked
        // update left it out of range.
        return atomicInteger.intValue();
    }

    public long longValue() {
        return atomicInteger.longValue();
    }

    public float floatValue() {
        return atomicInteger.floatValue();
    }

    public double doubleValue() {
        return atomicInteger.doubleValue();
    }

    public int getMinValue() {
        return minValue;
    }

    public int getMaxValue() {
        return maxValue;
    }

    public int getInitialValue() {
        return initialValue;
    }
}
