/*
 * Turns a decimal amount string into uppercase Chinese currency words, for example "10050.5"
 * becomes 壹万零伍拾元伍角. toUpper strips the input to digits and cuts the integer part into four-digit
 * groups from the right. It then hands the groups to toWholeUpper, which recurses from the most
 * significant group and writes digits, the 仟/佰/拾 bases and one grade name per nonzero group into a
 * shared StringBuffer. toUpper finishes with 元, the 角 and 分 digits or 整, drops a leading 零 and
 * prepends 负.
 */
package com.java.comn.util;

/**
 * 把数字金额转为中文大写
 *
 */
public final class MoneyUtil {

    /**
     * 中文数字
     */
    private static String[] CHS_NUMBER = {"零", "壹", "贰", "叁", "肆", "伍", "陆", "柒", "捌", "玖"};
    /**
     * 中文等级
     */
    private static String[] CH_GRADE = {"极", "载", "正", "涧", "沟", "穰", "杼", "垓", "京", "兆", "亿", "万", "元"};
    /**
     * 中文基数
     */
    private static String[] CH_BASE = {"仟", "佰", "拾"};

    /**
     * null gives an empty string, and so does any input whose digits are all zero, such as "0" or
     * "0.00".
     */
    public static String toUpper(String money) {

        if (money == null) {
            return "";
        }

        // Only the last dot splits the input; earlier dots are removed later as non-digits, so
        // "1.2.5" reads as 12 and 5 tenths.
        int spotIndex = money.lastIndexOf(".");

        // 获取整数部分
        String whole = spotIndex >= 0 ? money.substring(0, spotIndex) : money;

        // 获取小数部分
        String decimal = spotIndex >= 0 ? money.substring(spotIndex + 1, money.length()) : "";

        // The sign is read before stripping, and only a minus that leads the integer part counts.
        boolean negative = whole.trim().startsWith("-");

        // Every non-digit is dropped, so separators and symbols are ignored: "1,234" becomes
        // "1234".
        whole = whole.replaceAll("\\D", "");
        decimal = decimal.replaceAll("\\D", "");

        // 保留2位小数
        if (decimal.length() > 2) {
            // Extra decimals are cut, not rounded: "1.239" keeps "23".
            decimal = decimal.substring(0, 2);
        }

        // 将整数部分按每4位分组
        int wholeArrLength = whole.length() % 4 == 0 ? whole.length() / 4 : (whole.length() / 4 + 1);

        // 判断是否超过最大等级
        if (wholeArrLength > CH_GRADE.length) {
            // 超过最大等级则使用最大等级
            wholeArrLength = CH_GRADE.length;
        }

        // Past 13 groups (52 digits) the count is capped, so only the rightmost 52 digits get
        // slots. An empty integer part gives a zero-length array.
        String[] wholeArr = new String[wholeArrLength];

        // The four-digit window moves right to left, so only the leftmost group can be short:
        // "10050" yields "1" and "0050".
        int lastCutStartIndex = whole.length() - 4;
        int lastCutEndIndex = whole.length();

        for (int i = wholeArrLength - 1; i >= 0; i--) {

            if (lastCutStartIndex < 0) {
                lastCutStartIndex = 0;
            }

            wholeArr[i] = whole.substring(lastCutStartIndex, lastCutEndIndex);

            lastCutStartIndex -= 4;
            lastCutEndIndex -= 4;
        }

        // 转换成功的变量
        StringBuffer upperSf = new StringBuffer();

        // 开始转换
        toWholeUpper(wholeArr, upperSf, 0);

        // 求转换后的整数
        String upper = upperSf.toString();

        // 判断是否有非0数字
        if (upper.length() > 0 && !upper.endsWith("元")) {
            // Needed when the last group was all zeros: "10000" produces only 壹万 from the groups.
            // An empty result means there was no nonzero integer digit, so no 元 is added.
            upperSf.append("元");
        }

        Integer temp = 0;

        // 求转换后的小数部分
        if (decimal.length() == 0) {
            if (upperSf.length() > 0) {
                upperSf.append("整");
            }
        } else if (decimal.length() == 1) {

            temp = Integer.parseInt(String.valueOf(decimal.charAt(0)));

            if (temp != 0) {
                upperSf.append(CHS_NUMBER[temp] + "角");
            } else if (upperSf.length() > 0) {
                upperSf.append("整");
            }

        } else if (decimal.length() == 2) {

            temp = Integer.parseInt(String.valueOf(decimal.charAt(0)));
            // The tenths digit is written even when it is zero, so "12.05" gives 壹拾贰元零伍分.
            upperSf.append(CHS_NUMBER[temp]);

            if (temp != 0) {
                upperSf.append("角");
            }

            temp = Integer.parseInt(String.valueOf(decimal.charAt(1)));

            if (temp != 0) {
                upperSf.append(CHS_NUMBER[temp] + "分");
            }

            // 判断小数部分是否全部为0
            if ("零".equals(String.valueOf(upperSf.charAt(upperSf.length() - 1)))) {

                // This is reached only when both decimal digits are zero, because a nonzero digit
                // leaves 角 or 分 as the last character.
                upperSf.setLength(upperSf.length() - 1);

                // 补整
                if (upperSf.length() > 0) {
                    upperSf.append("整");
                }
            }
        }

        upper = upperSf.toString();

        // 去除开头的零
        if (upper.startsWith("零")) {
            // The only possible leading 零 comes from a zero tenths digit with no integer part:
            // "0.05" builds 零伍分 and returns 伍分.
            upper = upperSf.deleteCharAt(0).toString();
        }

        // 负 is added only to a nonempty result, so "-0" returns "".
        return negative && upper.length() > 0 ? "负" + upper : upper;
    }

    /**
     * 整数部分转换为金额
     *
     * @param wholeArr
     * @param sf
     * @param currentIndex
     */
    private static void toWholeUpper(String[] wholeArr, StringBuffer sf, int currentIndex) {

        if (wholeArr == null) {
            return;
        }

        if (sf == null) {
            sf = new StringBuffer();
        }

        if (currentIndex < 0) {
            currentIndex = 0;
        }

        if (currentIndex >= wholeArr.length) {
            return;
        }

        String whole = wholeArr[currentIndex];

        // An all-zero or empty group writes nothing. The 零 between nonzero groups comes from the
        // next group's leading zeros, as in 壹亿零壹元 for "100000001".
        if (whole == null || whole.matches("0*")) {
        } else {

            int wholeLength = whole.length();

            int temp = 0;

            // i is the digit's slot in a full group (0 = 仟, 3 = units), so a short group starts
            // later: "12" runs i = 2 and 3 and gives 壹拾贰.
            for (int i = 4 - wholeLength; i < 4; i++) {

                temp = Integer.parseInt(String.valueOf(whole.charAt(i - (4 - wholeLength))));

                sf.append(CHS_NUMBER[temp]);

                // 如果当前数值不是个位
                if (i < (4 - 1)) {

                    // 如果当前数值不是零则添加基数
                    if (temp != 0) {
                        sf.append(CH_BASE[i]);
                    }

                    // 如果当前数值为0，判断前一位是否也为0，是则需要删除
                    else {

                        // A run of zeros inside a group collapses to one 零.
                        if (sf.length() >= 2) {
                            // 获取末尾两位
                            String last = String.valueOf(sf.charAt(sf.length() - 1));
                            String last2 = String.valueOf(sf.charAt(sf.length() - 2));

                            if ("零".equals(last) && "零".equals(last2)) {
                                sf.setLength(sf.length() - 1);
                            }
                        }

                    }

                } else if (i == (4 - 1)) {

                    if (sf.length() >= 1) {

                        // 获取末尾一位
                        String last = String.valueOf(sf.charAt(sf.length() - 1));

                        // Trailing 零 is removed before the grade is written: "1000" builds 壹仟零零
                        // and trims it to 壹仟.
                        if ("零".equals(last)) {

                            // 判断前一位是否也是0
                            if (sf.length() >= 2) {

                                // 获取末尾第二位
                                String last2 = String.valueOf(sf.charAt(sf.length() - 2));

                                if ("零".equals(last2)) {
                                    sf.setLength(sf.length() - 2);
                                } else {
                                    sf.setLength(sf.length() - 1);
                                }

                            } else {
                                sf.setLength(sf.length() - 1);
                            }

                        }

                    }

                    // The last group takes 元, the one before it 万, then 亿. With 2 groups, index 0
                    // maps to CH_GRADE[11] 万 and index 1 to CH_GRADE[12] 元.
                    sf.append(CH_GRADE[CH_GRADE.length - wholeArr.length + currentIndex]);

                }

            }
        }

        currentIndex++;

        toWholeUpper(wholeArr, sf, currentIndex);

    }
}
