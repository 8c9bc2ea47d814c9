/*
 * Integer ids for style resources under fixed names, declared as consecutive values in the order
 * shown; the final class holds only constants.
 */
package jp.co.dalvozo.mcmagazine;

public final class StyleIds {
	
	// スタイル（値）
	
	public static final int Dalvozo = 2131230720;
	public static final int Dalvozo_Setting = 2131230721;
	public static final int Dalvozo_Widget = 2131230722;
	public static final int Dalvozo_Widget_ProgressBar = 2131230723;
	public static final int Dalvozo_Widget_ProgressBar_Horizontal = 2131230724;
	/**
	 * The animation styles include quick-action pop-down and pop-up variants, each in center,
	 * left, right and reflect forms.
	 */
	public static final int Dalvozo_Animation = 2131230725;
	public static final int Dalvozo_Animation_Activity = 2131230726;
	public static final int Dalvozo_Animation_QuickAction_PopDown = 2131230727;
	public static final int Dalvozo_Animation_QuickAction_PopDown_Center = 2131230728;
	public static final int Dalvozo_Animation_QuickAction_PopDown_Left = 2131230729;
	public static final int Dalvozo_Animation_QuickAction_PopDown_Right = 2131230730;
	public static final int Dalvozo_Animation_QuickAction_PopDown_Reflect = 2131230731;
	public static final int Dalvozo_Animation_QuickAction_PopUp = 2131230732;
	public static final int Dalvozo_Animation_QuickAction_PopUp_Center = 2131230733;
	public static final int Dalvozo_Animation_QuickAction_PopUp_Left = 2131230734;
	public static final int Dalvozo_Animation_QuickAction_PopUp_Right = 2131230735;

	public static final int Dalvozo_Animation_QuickAction_PopUp_Reflect = 2131230736;

	/**
	 * The two themes follow the animation styles and continue the same sequence.
	 */
	public static final int Dalvozo_Theme = 2131230737;
	public static final int Dalvozo_Theme_Translucent = 2131230738;
	
}
