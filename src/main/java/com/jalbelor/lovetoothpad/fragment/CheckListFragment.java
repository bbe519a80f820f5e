/*
 * Shows one quarter of an adult or child set of teeth, chosen by the "pos" argument, and opens a
 * symptom list for the tooth or whole quarter the user picks. The flow is onCreateView, then
 * initControls, which reads the argument and wires listeners, then loadData. loadData picks a
 * coordinate table, an asset folder and corner placement and sets isAdult, then hands off to
 * loadMainBg and loadToothBtn to build the views. Every table coordinate is in a 640x1136 design
 * space and goes through conPos. The touch listener tracks finger crossings in pressedCount and
 * curPressed, which resetToothState clears on each finger lift.
 */
package com.jalbelor.lovetoothpad.fragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalbelor.lovetoothpad.R;
import com.jalbelor.lovetoothpad.utile.GlobalData;
import com.jalbelor.lovetoothpad.utile.ImageUtil;
import com.jalbelor.lovetoothpad.view.XImageButton;
import com.umeng.analytics.MobclickAgent;

public class CheckListFragment extends BaseFragment
{
	/**
	 * Names a quarter of the teeth (left or right, top or bottom), with the suffix A for adult and
	 * C for child; loadData maps each value to a table and an asset folder, and NONE_SHOWTYPE to
	 * neither.
	 */
	public enum CheckListShowType {NONE_SHOWTYPE, LT_A, RT_A, LB_A, RB_A, LT_C, RT_C, LB_C, RB_C}
	
	
	private RelativeLayout  checkView	  = null;
	private ImageView	    toothNameImg  = null;
	private LinearLayout	toothTip      = null;
	private ImageView	    helpImg       = null;

	/**
	 * Counts tooth changes during one drag; onTouch reads it on ACTION_UP to choose between one
	 * tooth and the whole quarter.
	 */
	private int pressedCount = 0;
	/**
	 * Child index in checkView of the tooth last pressed, or -1 after a reset, so that repeated
	 * move events over the same tooth add nothing to pressedCount.
	 */
	private int curPressed   = -1;

	private CheckListShowType curShowType;

	/**
	 * Set by loadData before loadTips and the touch listener read it; it picks the tip list, the
	 * label divisor (8 or 5) and the "h" or "r" id prefix.
	 */
	private boolean isAdult = true;

	/**
	 * 牙齿位置数据: 首行为背景图x、y; 其余各行为牙齿图片x、牙齿图片y、牙号、牙号标签x、牙号标签y
	 */
	private int ltaData[][] = new int[][] {
		new int[] { 99, 93 },
		new int[] { 439, 122, 11, 525, 309 },
		new int[] { 364, 170, 12, 467, 339 },
		new int[] { 288, 228, 13, 420, 394 },
		new int[] { 222, 309, 14, 382, 456 },
		new int[] { 194, 408, 15, 356, 537 },
		new int[] { 156, 500, 16, 340, 650 },
		new int[] { 145, 637, 17, 330, 778 },
		new int[] { 150, 760, 18, 328, 882 }
	};

	/**
	 * Same layout as ltaData; this table holds teeth 21 to 28.
	 */
	private int rtaData[][] = new int[][] {
		new int[] { 58, 93 },
		new int[] { 86, 122, 21, 62, 309 },
		new int[] { 193, 170, 22, 119, 339 },
		new int[] { 257, 228, 23, 165, 394 },
		new int[] { 294, 309, 24, 204, 456 },
		new int[] { 323, 408, 25, 227, 537 },
		new int[] { 326, 500, 26, 251, 650 },
		new int[] { 344, 637, 27, 259, 778 },
		new int[] { 351, 760, 28, 261, 882 }
	};

	/**
	 * Holds teeth 41 to 48, listed from the front tooth back, like the other tables.
	 */
	private int lbaData[][] = new int[][] {
		new int[] { 90, 95 },
		new int[] { 469, 822, 41, 529, 840 },
		new int[] { 397, 785, 42, 475, 815 },
		new int[] { 317, 732, 43, 428, 775 },
		new int[] { 257, 658, 44, 383, 717 },
		new int[] { 202, 562, 45, 348, 640 },
		new int[] { 147, 422, 46, 318, 526 },
		new int[] { 125, 290, 47, 299, 410 },
		new int[] { 117, 160, 48, 288, 286 }
	};

	private int rbaData[][] = new int[][] {
		new int[] { 75, 95 },
		new int[] { 120, 822, 31, 91, 840 },
		new int[] { 187, 785, 32, 145, 815 },
		new int[] { 247, 732, 33, 192, 775 },
		new int[] { 304, 658, 34, 237, 717 },
		new int[] { 346, 562, 35, 273, 640 },
		new int[] { 370, 422, 36, 302, 526 },
		new int[] { 400, 290, 37, 321, 420 },
		new int[] { 412, 160, 38, 332, 286 }
	};

	/**
	 * Child tables have one background row plus five teeth, so the label maths in getLabelOff
	 * divides by 5 instead of 8.
	 */
	private int ltcData[][] = new int[][] {
		new int[] { 99, 150 },
		new int[] { 366, 190, 51, 475, 382 },
		new int[] { 308, 258, 52, 416, 442 },
		new int[] { 230, 338, 53, 385, 521 },
		new int[] { 169, 460, 54, 366, 640 },
		new int[] { 133, 610, 55, 362, 787 }
	};

	private int rtcData[][] = new int[][] {
		new int[] { 98, 150 },
		new int[] { 169, 190, 61, 142, 382 },
		new int[] { 265, 258, 62, 198, 442 },
		new int[] { 307, 338, 63, 231, 521 },
		new int[] { 324, 460, 64, 247, 640 },
		new int[] { 342, 610, 65, 253, 787 }
	};
	/**
	 * Tooth numbers here run 85 down to 81, and in rbcData 75 down to 71; loadToothBtn uses each
	 * number only as a tag and label text, so row order changes only the order in which children
	 * are added.
	 */
	private int lbcData[][] = new int[][] {
		new int[] { 106, 149 },
		new int[] { 142, 259, 85, 355, 410 },
		new int[] { 197, 447, 84, 370, 565 },
		new int[] { 261, 609, 83, 397, 681 },
		new int[] { 338, 693, 82, 436, 738 },
		new int[] { 416, 733, 81, 498, 781 }
	};

	private int rbcData[][] = new int[][] {
		new int[] { 105, 149 },
		new int[] { 329, 259, 75, 268, 410 },
		new int[] { 329, 447, 74, 262, 565 },
		new int[] { 304, 609, 73, 230, 681 },
		new int[] { 239, 693, 72, 190, 738 },
		new int[] { 157, 733, 71, 128, 781 }
	};

	
	private View.OnClickListener btnClicker     = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			switch (view.getId())
			{
			// Closing calls back() from BaseFragment without touching any fragment state.
			case R.id.closeBtn:
				back();
				break;
			// The help image covers the screen when shown, and a tap on it hides it again through
			// the helpImg case.
			case R.id.aboutBtn:
				helpImg.setVisibility(View.VISIBLE);
				break;
			case R.id.helpImg:
				helpImg.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};
	private View.OnTouchListener   checkViewListener  = new View.OnTouchListener()
												      {
													      @Override
													      public boolean onTouch(View view, MotionEvent event)
													      {
														      String toothHId;
														      int x = (int) event.getX();
														      int y = (int) event.getY();
														      
														      // Only move events mark teeth; a tap with no
														      // movement leaves pressedCount at 0 and falls
														      // through to the single-tooth branch on lift.
														      if (event.getAction() == MotionEvent.ACTION_MOVE)
														      {
															      changeToothState(x, y);
														      }
														      
														      if (event.getAction() == MotionEvent.ACTION_UP)
														      {
															      // Looks up the tooth under the final lift point
															      // before the reset below clears pressed state; the
															      // child views themselves stay in place.
															      XImageButton curBtn = getCurBtnFromXY(x, y);
															      // More than three teeth touched is treated as a drag
															      // across the quadrant and selects the whole side:
															      // "hall" for adults, "rall" for children. Otherwise
															      // the single tooth under the finger gives an id like
															      // "h11" or "r51".
															      if (pressedCount > 3)
															      {
																      toothHId = isAdult ? "hall" : "rall";
															      }
															      else
															      {
																      // A lift outside every tooth after a short drag
																      // clears the highlight and opens nothing.
																      if (curBtn == null)
																      {
																	      resetToothState();
																	      return true;
																      }
																      // The tag is the Integer tooth number set in
																      // loadToothBtn, so lifting on tooth 12 in an adult
																      // view gives "h12".
																      toothHId = isAdult ? "h" + curBtn.getTag() : "r" + curBtn.getTag();
															      }
															      // Clears the counters before the sub-fragment opens,
															      // so returning to this screen starts a fresh
															      // gesture.
															      resetToothState();
															      CheckSympemListFragment fragment = new CheckSympemListFragment();
															      Bundle bundle = new Bundle();
															      bundle.putBoolean("isTextMode", false);
															      bundle.putString("toothId", toothHId);
															      fragment.setArguments(bundle);
															      startFragmentOnSub(fragment, false);
														      }
														      return true;
													      }
												      };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view;
		// Inflates with a null parent, so any layout_ params on the root of activity_checklist are
		// not applied against the container.
		view = inflater.inflate(R.layout.activity_checklist, null);
		initControls(view);
		return view;
	}

	private void initControls(View view)
	{
		// Runs before loadData because conPos, used throughout layout, reads screenW and screenH
		// from GlobalData.
		GlobalData.getInstance().initData(mContext);

		curShowType = CheckListShowType.NONE_SHOWTYPE;

		//Get Args from Bundle
		Bundle bundle = getArguments();
		if (bundle != null)
		{
			// Enum.valueOf throws if "pos" is missing (a null name) or not one of the enum's
			// names, so callers must pass an exact value such as "LT_A".
			curShowType = CheckListShowType.valueOf((String) bundle.get("pos"));
		}
		
		checkView = (RelativeLayout) view.findViewById(R.id.toothBg);
		toothNameImg = (ImageView) view.findViewById(R.id.toothNameImg);
		toothTip = (LinearLayout) view.findViewById(R.id.toothTip);
		helpImg = (ImageView) view.findViewById(R.id.helpImg);
		// The help overlay starts hidden and only the aboutBtn click shows it.
		helpImg.setVisibility(View.GONE);
		helpImg.setImageResource(R.drawable.image_help_check_detail);

		checkView.setOnTouchListener(checkViewListener);
		
		view.findViewById(R.id.closeBtn).setOnClickListener(btnClicker);
		view.findViewById(R.id.aboutBtn).setOnClickListener(btnClicker);
		view.findViewById(R.id.helpImg).setOnClickListener(btnClicker);
		
		loadData();
	}

	private void loadData()
	{
		int[][] pos = null;
		String resPath = "CheckImg/";
		// With NONE_SHOWTYPE this stays 1, so the name and tip placement rules are still applied
		// even though pos stays null and nothing is drawn.
		int lpIndex = 1; // 1:LT, 2:RT, 3:LB, 4:RB

		RelativeLayout.LayoutParams lpName = (RelativeLayout.LayoutParams) toothNameImg.getLayoutParams();
		RelativeLayout.LayoutParams lpTip = (RelativeLayout.LayoutParams) toothTip.getLayoutParams();

		switch (curShowType)
		{
		case LT_A:
			pos = ltaData;
			resPath += "lta/";
			lpIndex = 1;
			isAdult = true;
			break;
		case RT_A:
			pos = rtaData;
			resPath += "rta/";
			lpIndex = 2;
			isAdult = true;
			break;
		case LB_A:
			pos = lbaData;
			resPath += "lba/";
			lpIndex = 3;
			isAdult = true;
			break;
		case RB_A:
			pos = rbaData;
			resPath += "rba/";
			lpIndex = 4;
			isAdult = true;
			break;
		case LT_C:
			pos = ltcData;
			resPath += "ltc/";
			lpIndex = 1;
			isAdult = false;
			break;
		case RT_C:
			pos = rtcData;
			resPath += "rtc/";
			lpIndex = 2;
			isAdult = false;
			break;
		case LB_C:
			pos = lbcData;
			resPath += "lbc/";
			lpIndex = 3;
			isAdult = false;
			break;
		case RB_C:
			pos = rbcData;
			resPath += "rbc/";
			lpIndex = 4;
			isAdult = false;
			break;
		default:
			break;
		}

		// Puts the name image in the corner matching the quarter and the tip list in the opposite
		// corner, with 20 pixel margins. For LB (index 3) the name goes bottom-left and the tips
		// go top-right.
		if (lpIndex == 1)
		{
			lpName.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			lpName.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			lpName.setMargins(20, 20, 0, 0);
			
			lpTip.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lpTip.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			lpTip.setMargins(0, 0, 20, 20);
		}
		else if(lpIndex == 2)
		{
			lpName.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lpName.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			lpName.setMargins(0, 20, 20, 0);
			
			lpTip.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			lpTip.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			lpTip.setMargins(20, 0, 0, 20);
		}
		else if (lpIndex == 3)
		{
			lpName.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			lpName.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			lpName.setMargins(20, 0, 0, 20);
			
			lpTip.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lpTip.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			lpTip.setMargins(0, 20, 20, 0);
		}
		else if (lpIndex == 4)
		{
			lpName.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lpName.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			lpName.setMargins(0, 0, 20, 20);
			
			lpTip.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			lpTip.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			lpTip.setMargins(20, 20, 0, 0);
		}
		
		// loadMainBg must run first: it writes checkView's margins, and loadToothBtn reads them
		// back to make each tooth's position relative to the background.
		loadMainBg(pos, resPath, lpName, lpTip);
		loadToothBtn(pos, resPath, lpIndex);
	}
	
	/**
	 * 读取牙齿主面，摆放牙齿名称和待选样例
	 */
	private void loadMainBg(int[][] pos, String resPath, RelativeLayout.LayoutParams lpName, RelativeLayout.LayoutParams lpTip)
	{
		if (pos != null)
		{
			Bitmap bgImg;
			// Each image is scaled by the same factor as the coordinates, so the bitmaps and table
			// positions stay in proportion on any screen.
			int[] oriSize = ImageUtil.getAssetImgSize(mContext, resPath + "bg.png");
			int[] max = conPos(oriSize);
			bgImg = ImageUtil.getAsset(mContext, resPath + "bg.png", max[0], max[1]);
			checkView.setBackgroundDrawable(new BitmapDrawable(bgImg));
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) checkView.getLayoutParams();
			// The first table row is the background's own top-left corner in design pixels.
			int[] position = conPos(pos[0]);
			lp.leftMargin = position[0];
			lp.topMargin = position[1];
			lp.width = max[0];
			lp.height = max[1];
			checkView.setLayoutParams(lp);
			//top title
			Bitmap nameImg;
			oriSize = ImageUtil.getAssetImgSize(mContext, resPath + "name.png");
			max = conPos(oriSize);
			nameImg = ImageUtil.getAsset(mContext, resPath + "name.png", max[0], max[1]);
			toothNameImg.setImageBitmap(nameImg);
			toothNameImg.setLayoutParams(lpName);
			//Tips
			loadTips(lpTip);
		}
	}
	
	/**
	 * 将点击区域和点击后的牙齿选中效果放到牙齿上
	 * 远近牙齿数字显示区域
	 */
	private void loadToothBtn(int[][] pos, String resPath, int posIndex)
	{
		// Clears any earlier teeth and labels before adding new ones, and leaves the area empty
		// when there is no table.
		checkView.removeAllViews();
		if (pos == null)
		{
			return;
		}
		RelativeLayout.LayoutParams lpm = (RelativeLayout.LayoutParams) checkView.getLayoutParams();
		int bgL = lpm.leftMargin;
		int bgT = lpm.topMargin;
		
		for (int i = 1; i < pos.length; i++)
		{
			int[] toothPos = pos[i];
			// Asset names come from each tooth's own design coordinates; the row {439, 122, 11,
			// ...} in the lta folder loads "CheckImg/lta/X439,Y122.png".
			String fileName = resPath + "X" + toothPos[0] + ",Y" + toothPos[1] + ".png"; 
			Bitmap toothImg;
			int[] oriSize = ImageUtil.getAssetImgSize(mContext, fileName);
			int[] max = conPos(oriSize);
			toothImg = ImageUtil.getAsset(mContext, fileName, max[0], max[1]);
			
			XImageButton tooth = new XImageButton(mContext);
			// The tag carries the tooth number that onTouch turns into the "h" or "r" id.
			tooth.setTag(toothPos[2]);
			// Not clickable, so touches go to checkView's listener, which finds teeth by their
			// bounds instead of through click events.
			tooth.setClickable(false);
			tooth.setBackgroundDrawable(new BitmapDrawable(toothImg));
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(0, 0);
			int[] position = conPos(toothPos);
			// Tooth margins are relative to checkView, so the background's scaled origin is
			// subtracted from the tooth's scaled position.
			lp.leftMargin = position[0] - bgL;
			lp.topMargin = position[1] - bgT;
			lp.width = max[0];
			lp.height = max[1];
			tooth.setLayoutParams(lp);
			checkView.addView(tooth);
			
			//tooth number label
			int[] offs = getLabelOff(posIndex, toothPos[2] % 10, lp.width, lp.height);
			// When a row has five entries, its fourth and fifth values give the label's design
			// position, with 64 taken off y before scaling; the getLabelOff result is then
			// replaced.
			if (toothPos.length == 5)
			{
				offs = conPos(new int[] { toothPos[3], toothPos[4] - 64 });
			}
			int[] labelSize = conPos(new int[] {30, 20});
			labelSize[0] = ImageUtil.dip2px(mContext, 30);
			labelSize[1] = ImageUtil.dip2px(mContext, 30);
			TextView label = new TextView(mContext);
			// Transparent background, so only the black number is drawn over the artwork.
			label.setBackgroundColor(Color.parseColor("#00ffffff"));
			label.setTextColor(Color.parseColor("#000000"));
			label.setTextSize(20f);
			RelativeLayout.LayoutParams lpt = new RelativeLayout.LayoutParams(0, 0);
			lpt.leftMargin = offs[0] - bgL;
			lpt.topMargin = offs[1] - bgT;
			lpt.width = labelSize[0];
			lpt.height = labelSize[1];
			label.setLayoutParams(lpt);
			label.setText("" + toothPos[2]);
			checkView.addView(label);
		}
	}
	
	/**
	 * 调整牙号显示区域
	 */
	private int[] getLabelOff(int posIndex, int weight, int w, int h)
	{
		// weight is the tooth's position in its quarter (tooth number mod 10), so per grows from
		// front to back: for adult tooth 14, per = 4/8 = 0.5.
		float per = (float) weight / (isAdult ? 8 : 5);
		int xOff = 0;
		int yOff = 0;
		// Starts from 70% of the tooth size; with a 100x80 tooth and per 0.5, offW = 35 plus 10dp
		// and offH = 56 * 0.5 = 28, before the per-tooth extras below.
		int offW = (int) (w * 0.7);
		int offH = (int) (h * 0.7);
		offW = (int) (offW * per) + ImageUtil.dip2px(mContext, 10);
		offH = (int) (offH * (1 - per));
		if (weight == 1)
		{
			offW += ImageUtil.dip2px(mContext, 5);
			offH += ImageUtil.dip2px(mContext, 12);
		}
		if (weight == 2)
		{
			offW += ImageUtil.dip2px(mContext, 14);
			offH += ImageUtil.dip2px(mContext, posIndex < 3 ? 16 : 14);
		}
		if (weight == 3)
		{
			if (isAdult)
			{
				offW += ImageUtil.dip2px(mContext, posIndex < 3 ? 20 : 16);
				offH += ImageUtil.dip2px(mContext, posIndex < 3 ? 10 : 18);
			}
			else
			{
				offW += ImageUtil.dip2px(mContext, posIndex < 3 ? 18 : 25);
				offH += ImageUtil.dip2px(mContext, posIndex < 3 ? 15 : 11);
			}
		}
		if (weight == 4)
		{
			if (isAdult)
			{
				offW += ImageUtil.dip2px(mContext, posIndex < 3 ? 18 : 20);
				offH += ImageUtil.dip2px(mContext, posIndex < 3 ? 10 : 12);
			}
			else
			{
				offW += ImageUtil.dip2px(mContext, posIndex < 3 ? 10 : 15);
				offH += ImageUtil.dip2px(mContext, posIndex < 3 ? 10 : 12);
			}
		}
		if (weight == 5)
		{
			if (isAdult)
			{
				offW += ImageUtil.dip2px(mContext, posIndex < 3 ? 16 : 22);
			}
			else
			{
				offW += ImageUtil.dip2px(mContext, posIndex < 3 ? -2 : -6);
			}
		}
		if (weight == 6)
		{
			offW += ImageUtil.dip2px(mContext, posIndex < 3 ? 8 : 12);
		}
		if (weight == 7)
		{
			offW += ImageUtil.dip2px(mContext, posIndex < 3 ? 4 : 10);
		}
		if (weight == 8)
		{
			offW += ImageUtil.dip2px(mContext, posIndex < 3 ? 2 : 6);
		}
		// Turns the sizes into a signed offset: right-hand quarters (2 and 4) shift left and
		// bottom quarters (3 and 4) shift up, so labels mirror the arch.
		if (posIndex == 1)
		{
			xOff = offW;
			yOff = offH;
		}
		if (posIndex == 2)
		{
			xOff = offW * -1;
			yOff = offH;
		}
		if (posIndex == 3)
		{
			xOff = offW;
			yOff = offH * -1;
		}
		if (posIndex == 4)
		{
			xOff = offW * -1;
			yOff = offH * -1;
		}
		return new int[] { xOff, yOff };
	}
	
	/**
	 * 牙齿搭配名词解释区
	 */
	private void loadTips(RelativeLayout.LayoutParams lpTip)
	{
		toothTip.setLayoutParams(lpTip);

		int[] tipA_top = new int[] {
			R.drawable.img_check_tip_qy,
			R.drawable.img_check_tip_jy,
			R.drawable.img_check_tip_qmy,
			R.drawable.img_check_tip_my,
			R.drawable.img_check_tip_zc
		};
		int[] tipC_top = new int[] {
			R.drawable.img_check_tip_qy,
			R.drawable.img_check_tip_cqy,
			R.drawable.img_check_tip_jy,
			R.drawable.img_check_tip_my
		};

		String[] tipA = new String[] {
			"切牙",
			"尖牙",
			"前磨牙",
			"磨牙",
			"智齿"
		};
		String[] tipC = new String[] {
			"切牙",
			"侧切牙",
			"尖牙",
			"磨牙"
		};
		// Adults get five tip entries and children four, each icon matched by index to its name in
		// the parallel array.
		int[] tipIcons = isAdult ? tipA_top : tipC_top;
		String[] tipNames = isAdult ? tipA : tipC;

		boolean isRever = false;
		// Bottom quarters list the tips in reverse, so with five entries i = 0 shows index 4.
		if (curShowType == CheckListShowType.LB_A || curShowType == CheckListShowType.LB_C
				|| curShowType == CheckListShowType.RB_A || curShowType == CheckListShowType.RB_C)
		{
			isRever = true;
		}

		int tipIndex;
		int count = tipIcons.length;
		for (int i = 0; i < tipIcons.length; i++)
		{
			tipIndex = i;
			if (isRever)
			{
				tipIndex = count - i - 1;
			}
			Drawable drawable = getResources().getDrawable(tipIcons[tipIndex]);
			LinearLayout.LayoutParams lpc;
			LinearLayout contain = new LinearLayout(mContext);
			lpc = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Each row is 40dp high and holds a 30dp icon with 5dp top and bottom margins, which
			// together fill the row.
			lpc.height = ImageUtil.dip2px(mContext, 40);
			contain.setLayoutParams(lpc);
			contain.setOrientation(LinearLayout.HORIZONTAL);

			LinearLayout.LayoutParams lpi = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			View img = new View(mContext);
			int margin = ImageUtil.dip2px(mContext, 5);
			img.setBackgroundDrawable(drawable);
			lpi.width = ImageUtil.dip2px(mContext, 30);
			lpi.height = ImageUtil.dip2px(mContext, 30);
			lpi.setMargins(0, margin, 10, margin);
			img.setLayoutParams(lpi);
			contain.addView(img);
			
			
			LinearLayout.LayoutParams lpt = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			TextView text = new TextView(mContext);
			text.setGravity(Gravity.CENTER_VERTICAL);
			text.setText(tipNames[tipIndex]);
			text.setBackgroundColor(Color.parseColor("#00FFFFFF"));
			text.setLayoutParams(lpt);
			contain.addView(text);

			toothTip.addView(contain);
		}
		
	}
	
	/**
	 * 将原始坐标转换为手机对应坐标
	 */
	private int[] conPos(int[] ori)
	{
		int w = 640;
		int h = 1136;
		// Keeps 20 pixels of width unused; one scale factor, the smaller of width and height,
		// keeps the design's aspect ratio.
		int sw = GlobalData.getInstance().screenW-20;
		int sh = GlobalData.getInstance().screenH;
		int[] result = new int[2];
		if (ori != null)
		{
			float scaleX = (float) sw / (float) w;
			float scaleY = (float) sh / (float) h;
			// Example: on a 1080x1920 screen, scaleX = 1060/640 = 1.65625 and scaleY = 1920/1136 ≈
			// 1.69, so scale is 1.65625 and {99, 93} becomes {163, 154} after truncation.
			float scale = Math.min(scaleX, scaleY);

			result[0] = (int) ((float) ori[0] * scale);
			result[1] = (int) ((float) ori[1] * scale);
		}

		// A null input, such as a missing asset size, yields {0, 0}.
		return result;
	}
	
	private XImageButton getCurBtnFromXY(int x, int y)
	{
		XImageButton result = null;

		int childCount = checkView.getChildCount();
		for (int i = 0; i < childCount; i++)
		{
			View child = checkView.getChildAt(i);
			// Skips the number labels, which are plain TextView children, so only tooth buttons
			// reach the cast below.
			if (child.getClass().isAssignableFrom(TextView.class))
			{
				continue;
			}
			XImageButton tooth = (XImageButton) child;
			// Bounds are in checkView's coordinates, the same space as the touch event's getX and
			// getY. The first tooth in child order that contains the point wins.
			if (x >= tooth.getLeft() && x <= tooth.getRight() && y >= tooth.getTop() && y <= tooth.getBottom())
			{
				result = tooth;
				break;
			}
		}
		return result;
	}
	
	/**
	 * pressedCount grows once each time the finger moves onto another tooth.
	 */
	private void changeToothState(int x, int y)
	{
		int childCount = checkView.getChildCount();
		for (int i = 0; i < childCount; i++)
		{
			View child = checkView.getChildAt(i);
			if (child.getClass().isAssignableFrom(TextView.class))
			{
				continue;
			}
			XImageButton tooth = (XImageButton) child;
			// Earlier teeth stay pressed until resetToothState, so a drag leaves a trail of
			// highlighted teeth.
			if (x >= tooth.getLeft() && x <= tooth.getRight() && y >= tooth.getTop() && y <= tooth.getBottom())
			{
				tooth.setPressed(true);
				// A return to a tooth counts again after leaving it: moving 11 to 12 and back to
				// 11 gives pressedCount 3, while a fourth change crosses the whole-quarter
				// threshold.
				if (curPressed != i)
				{
					pressedCount++;
				}
				curPressed = i;
				return;
			}
		}
	}
	
	private void resetToothState()
	{
		pressedCount = 0;
		curPressed = -1;
		int childCount = checkView.getChildCount();
		for (int i = 0; i < childCount; i++)
		{
			View child = checkView.getChildAt(i);
			if (child.getClass().isAssignableFrom(TextView.class))
			{
				continue;
			}
			XImageButton tooth = (XImageButton) child;
			// Unpresses every tooth, not just the current one, since each one passed during the
			// drag stayed pressed.
			tooth.setPressed(false);
		}
	}

	@Override
	public void onResume()
    {
        super.onResume();
        // Page timing for the analytics library; onPageStart here pairs with onPageEnd in onPause
        // under the same page name.
        MobclickAgent.onPageStart("CheckListFragment");
    }

    @Override
    public void onPause()
    {
        super.onPause();
        MobclickAgent.onPageEnd("CheckListFragment");
    }
}
