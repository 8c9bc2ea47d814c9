/*
 * Integer constants grouped by name prefix into activity open and close transitions, float-window
 * slides in four directions, and grow, shrink, pump, rail and disappear effects. The values rise
 * by one from the first constant to the last with no gaps or repeats, so each name maps to a
 * distinct number.
 */
package jp.co.dalvozo.mcmagazine;

public final class AnimationRes
{
	/**
	 * Open and close each have an enter constant and an exit constant.
	 */
	public static final int mrsw_activity_close_enter = 2130968576;
	public static final int mrsw_activity_close_exit = 2130968577;
	public static final int mrsw_activity_open_enter = 2130968578;
	public static final int mrsw_activity_open_exit = 2130968579;

	/**
	 * Each of the four slide directions has an in constant and an out constant.
	 */
	public static final int mrsw_floatwindow_down_to_up_in = 2130968580;
	public static final int mrsw_floatwindow_down_to_up_out = 2130968581;
	public static final int mrsw_floatwindow_left_to_right_in = 2130968582;
	public static final int mrsw_floatwindow_left_to_right_out = 2130968583;
	public static final int mrsw_floatwindow_right_to_left_in = 2130968584;
	public static final int mrsw_floatwindow_right_to_left_out = 2130968585;
	public static final int mrsw_floatwindow_up_to_down_in = 2130968586;
	public static final int mrsw_floatwindow_up_to_down_out = 2130968587;

	/**
	 * The grow and shrink sets cover the same six directions: from bottom, from top, and the four
	 * diagonals.
	 */
	public static final int mrsw_qa_disappear = 2130968588;
	public static final int mrsw_qa_grow_from_bottom = 2130968589;
	public static final int mrsw_qa_grow_from_bottomleft_to_topright = 2130968590;
	public static final int mrsw_qa_grow_from_bottomright_to_topleft = 2130968591;
	public static final int mrsw_qa_grow_from_top = 2130968592;
	public static final int mrsw_qa_grow_from_topleft_to_bottomright = 2130968593;
	public static final int mrsw_qa_grow_from_topright_to_bottomleft = 2130968594;
	public static final int mrsw_qa_pump_bottom = 2130968595;
	public static final int mrsw_qa_pump_top = 2130968596;
	public static final int mrsw_qa_rail = 2130968597;
	public static final int mrsw_qa_shrink_from_bottom = 2130968598;
	public static final int mrsw_qa_shrink_from_bottomleft_to_topright = 2130968599;
	public static final int mrsw_qa_shrink_from_bottomright_to_topleft = 2130968600;
	public static final int mrsw_qa_shrink_from_top = 2130968601;
	public static final int mrsw_qa_shrink_from_topleft_to_bottomright = 2130968602;
	public static final int mrsw_qa_shrink_from_topright_to_bottomleft = 2130968603;
}
