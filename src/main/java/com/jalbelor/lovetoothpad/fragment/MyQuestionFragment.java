/*
 * Shows the user's questions in two tabs. The radio group's change listener builds a new
 * AskListView for the chosen MyQuestionType and puts it into the frame, replacing the previous
 * one. The inflater from onCreateView is kept for those later rebuilds, and the type reaches
 * AskListView in a Bundle under "type". Page start and page end are reported to the analytics
 * agent.
 */
package com.jalbelor.lovetoothpad.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.jalbelor.lovetoothpad.AskListView;
import com.jalbelor.lovetoothpad.R;
import com.umeng.analytics.MobclickAgent;

/**
 * The user's own questions: two tabs on top switch AskListView between the replied and the
 * unreplied questions.
 */
public class MyQuestionFragment extends BaseFragment {

	/** code is the "reply" value sent to the server. */
	public enum MyQuestionType {
		replied(1, "已回复"), unreplied(0, "未回复");

		public int code;
		public String label;

		MyQuestionType(int code, String label) {
			this.code = code;
			this.label = label;
		}
	}

	private FrameLayout contain;
	private LayoutInflater inflater;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		View view = inflater.inflate(R.layout.my_question_fragment, null);
		contain = (FrameLayout) view.findViewById(R.id.myQuestionContain);
		((RadioButton) view.findViewById(R.id.repliedBtn)).setText(MyQuestionType.replied.label);
		((RadioButton) view.findViewById(R.id.unrepliedBtn)).setText(MyQuestionType.unreplied.label);
		RadioGroup group = (RadioGroup) view.findViewById(R.id.myQuestionGroup);
		// The listener is set before check(), so the initial selection already fires it and fills
		// the frame with the replied list.
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any id other than the unreplied button, including -1 when the group is cleared,
				// shows the replied questions.
				show(checkedId == R.id.unrepliedBtn ? MyQuestionType.unreplied : MyQuestionType.replied);
			}
		});
		group.check(R.id.repliedBtn);
		return view;
	}

	private void show(MyQuestionType type) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("type", type);
		// The old list is removed first, so the frame only ever holds one AskListView.
		contain.removeAllViews();
		contain.addView(new AskListView().getContentView(inflater, getActivity(), this, bundle));
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MyQuestionFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MyQuestionFragment");
	}
}
