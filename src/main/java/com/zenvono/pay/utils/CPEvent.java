/*
 * Declares only string constants that map descriptive event names to short distinct tokens, "c1"
 * through "c20". The token numbers follow declaration order, not the numbers in the names: TASK4
 * is "c1" while TASK1 is "c3". Callers should pass the constant rather than the literal.
 */
package com.zenvono.pay.utils;

public class CPEvent {

    public static final String ADJUST_CPEVENT_TASK4 = "c1";
    public static final String ADJUST_CPEVENT_LEVEL_UPDATE9 = "c2";
    public static final String ADJUST_CPEVENT_TASK1 = "c3";
    public static final String ADJUST_CPEVENT_TASK5 = "c4";

    public static final String ADJUST_CPEVENT_CREATE_ROLE = "c5";

    public static final String ADJUST_CPEVENT_FIRST_TALK = "c6";
    public static final String ADJUST_CPEVENT_MAIN_TASK15 = "c7";
    public static final String ADJUST_CPEVENT_GET_DIRENJIE = "c8";

    public static final String ADJUST_CPEVENT_CHLICK_PAY = "c9";

    public static final String ADJUST_CPEVENT_GET_ROBIN = "c10";

    /**
     *   新手引导
     */
    public static final String ADJUST_CPEVENT_TEACHING_GUIDANCE = "c11";

    public static final String ADJUST_CPEVENT_TEACHING_GUIDANCE_UPDATE = "c12";

    public static final String ADJUST_CPEVENT_TEACHING_GUIDANCE_FIGHT = "c13";

    /**
     * 第一次婚姻
     */
    public static final String ADJUST_CPEVENT_FIRST_MARRIAGE = "c14";

    /**
     * 第一次加入帮派
     */
    public static final String ADJUST_CPEVENT_FIRSTJOIN_GANG = "c15";

    /**
     * 第一次月卡购买成功
     */
    public static final String ADJUST_CPEVENT_BUY_MONTH = "c16";

    /**
     * 第一次vip1购买成功
     */
    public static final String ADJUST_CPEVENT_VIP_ONE = "c17";


    /**
     * 第一次年卡购买成功
     */
    public static final String ADJUST_CPEVENT_BUY_YEAR = "c18";

    /**
     * 第一次VIP3购买成功
     */
    public static final String ADJUST_CPEVENT_VIP_THREE = "c19";

    /**
     * 第一次VIP5购买成功
     */
    public static final String ADJUST_CPEVENT_VIP_FIVE = "c20";

}
