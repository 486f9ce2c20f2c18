/*
 * Builds random identifiers and wraps ThreadLocalRandom for numbers. uuid returns a standard UUID
 * string, and uuidGrace strips its hyphens and flips each character's case at random. The uuidMd5
 * to uuidSha512 family first assembles a long string in nextRandomString. That string mixes UUIDs,
 * random doubles, the current time, runs of punctuation from specialChar and hashes of the text
 * built so far. The family then hashes it with the matching MD5Util method and randomizes the case
 * of the result. All randomness comes from the calling thread's ThreadLocalRandom, so the only
 * shared state is the constant character table.
 */
package com.java.comn.util;

import com.java.comn.security.MD5Util;

import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

public final class RandomUtil
{
    /**
     * Pool of 32 punctuation characters that nextSpecialChar picks from with equal chance; the
     * index is bounded by the array length, so adding or removing entries needs no other change.
     */
    private final static char[] specialChar = {'`', '~', '!', '@', '#', '$', '%', '^', '&', '*', '(', ')', '_', '-', '+', '=', '{', '[', '}', ']', '|', '\\', ':', ';', '"', '\'', '<', ',', '>', '.', '?', '/',};

    public final static String uuid()
    {
        return UUID.randomUUID().toString();
    }

    public final static String uuidGrace()
    {
        // A UUID holds 32 hex digits once its hyphens are gone, so only the letters a to f can
        // change case; digits pass through toUpperCase and toLowerCase unchanged, e.g. "1a2b" may
        // become "1A2b".
        return randomUpperAndLower(UUID.randomUUID().toString().replaceAll("-", ""));
    }

    private final static char nextSpecialChar()
    {
        return specialChar[nextInt(specialChar.length)];
    }

    private final static String nextSpecialChar(int count)
    {
        // A count of zero or less still yields one character, so the result is never empty; a
        // positive count yields exactly that many.
        if (count <= 0) return String.valueOf(nextSpecialChar());
        StringBuffer sf = new StringBuffer();
        for (int i = 0; i < count; i++)
            sf.append(nextSpecialChar());
        return sf.toString();
    }

    private final static String randomUpperAndLower(String value)
    {
        // Null passes through as null; each character is then cased on its own by nextBool, giving
        // every letter an even chance of either case.
        if (value == null) return null;
        char[] charArr = value.toCharArray();
        StringBuffer sf = new StringBuffer();
        char c = 0;
        for (int i = 0; i < charArr.length; i++)
        {
            c = charArr[i];
            sf.append(nextBool() ? Character.toUpperCase(c) : Character.toLowerCase(c));
        }
        return sf.toString();
    }

    private final static String nextRandomString()
    {
        // Each section mixes fresh UUIDs with punctuation runs, random doubles in [0,
        // Double.MAX_VALUE) and the clock. Each sha1, sha256, sha384 and sha512 digest appended
        // below is taken over everything built up to that point, so it depends on all earlier
        // sections.
        StringBuffer sf = new StringBuffer(new StringBuilder(String.valueOf(nextSpecialChar(100))).append(uuid()).append(nextSpecialChar(2)).append(uuid()).append(nextSpecialChar(2)).append(uuid()).toString());
        sf.append(nextDouble(Double.MAX_VALUE));
        sf.append(new StringBuilder(String.valueOf(uuid())).append(nextSpecialChar(2)).append(uuid()).append(nextSpecialChar(2)).append(uuid()).toString());
        sf.append(nextSpecialChar(50));
        sf.append(System.currentTimeMillis());
        sf.append(nextDouble(Double.MAX_VALUE));
        sf.append(new StringBuilder(String.valueOf(uuid())).append(nextSpecialChar(2)).append(uuid()).append(nextSpecialChar(2)).append(uuid()).toString());
        sf.append(MD5Util.sha1(sf.toString()));
        sf.append(nextSpecialChar(50));
        sf.append(nextDouble(Double.MAX_VALUE));
        sf.append(new StringBuilder(String.valueOf(uuid())).append(nextSpecialChar(2)).append(uuid()).append(nextSpecialChar(2)).append(uuid()).toString());
        sf.append(MD5Util.sha256(sf.toString()));
        sf.append(nextSpecialChar(50));
        sf.append(nextDouble(Double.MAX_VALUE));
        sf.append(new StringBuilder(String.valueOf(uuid())).append(nextSpecialChar(2)).append(uuid()).append(nextSpecialChar(2)).append(uuid()).toString());
        sf.append(MD5Util.sha384(sf.toString()));
        sf.append(nextSpecialChar(50));
        sf.append(nextDouble(Double.MAX_VALUE));
        sf.append(new StringBuilder(String.valueOf(uuid())).append(nextSpecialChar(2)).append(uuid()).append(nextSpecialChar(2)).append(uuid()).toString());
        sf.append(nextSpecialChar(50));
        sf.append(MD5Util.sha512(sf.toString()));
        sf.append(new StringBuilder(String.valueOf(uuid())).append(nextSpecialChar(2)).append(uuid()).append(nextSpecialChar(2)).append(uuid()).append(nextSpecialChar(2)).append(uuid()).append(nextSpecialChar(2)).append(uuid()).toString());
        sf.append(nextSpecialChar(100));
        return sf.toString();
    }

    public final static String uuidMd5()
    {
        return randomUpperAndLower(MD5Util.md5(nextRandomString()));
    }

    public final static String uuidSha1()
    {
        return randomUpperAndLower(MD5Util.sha1(nextRandomString()));
    }

    public final static String uuidSha256()
    {
        return randomUpperAndLower(MD5Util.sha256(nextRandomString()));
    }

    public final static String uuidSha384()
    {
        return randomUpperAndLower(MD5Util.sha384(nextRandomString()));
    }

    public final static String uuidSha512()
    {
        return randomUpperAndLower(MD5Util.sha512(nextRandomString()));
    }

    public final static boolean nextBool()
    {
        // Of the ten values 0 to 9, five are even (0, 2, 4, 6, 8), so true comes back half the
        // time.
        if (nextInt(10) % 2 == 0)
            return true;
        return false;
    }

    public final static int nextInt()
    {
        return ThreadLocalRandom.current().nextInt();
    }

    public final static int nextInt(int n)
    {
        // n must be positive or ThreadLocalRandom throws IllegalArgumentException; the result lies
        // in [0, n).
        return ThreadLocalRandom.current().nextInt(n);
    }

    public final static int nextInt(int least, int bound)
    {
        // The result lies in [least, bound); least must be below bound, else
        // IllegalArgumentException.
        return ThreadLocalRandom.current().nextInt(least, bound);
    }

    public final static double nextFloat()
    {
        // The float in [0, 1) is widened to double on return.
        return ThreadLocalRandom.current().nextFloat();
    }

    public final static double nextDouble()
    {
        return ThreadLocalRandom.current().nextDouble();
    }

    public final static double nextDouble(double n)
    {
        return ThreadLocalRandom.current().nextDouble(n);
    }

    public final static double nextDouble(double least, double bound)
    {
        return ThreadLocalRandom.current().nextDouble(least, bound);
    }

    public final static long nextLong()
    {
        return ThreadLocalRandom.current().nextLong();
    }

    public final static long nextLong(long n)
    {
        return ThreadLocalRandom.current().nextLong(n);
    }

    /**
     * Returns a long in [least, bound) from ThreadLocalRandom.nextLong; least must be below bound.
     */
    public final static long nextDouble(long least, long bound)
    {
        return ThreadLocalRandom.current().nextLong(least, bound);
    }

    public final static double nextGaussian()
    {
        return ThreadLocalRandom.current().nextGaussian();
    }
    
    public static void main(String[] args)
    {
        // Prints a single uuidGrace sample.
        for (int i = 0; i < 1; i++)
            System.out.println(uuidGrace());
    }
}
