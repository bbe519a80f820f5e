/*
 * Shows one doctor's detail page. On view creation it takes a doctor, a hospital detail and a
 * hospital out of the application cache through popCache, and fills in the name, introduction,
 * hospital and distance fields. It then starts a download of the doctor's photo and asks the
 * server for the full doctor detail using the cached doctor's id. The server reply replaces the
 * introduction text and supplies the phone number for the call button, which asks for confirmation
 * before dialing. Analytics page timing starts in onResume and ends in onPause.
 */
package com.jalbelor.lovetoothpad.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalbelor.lovetoothpad.R;
import com.jalbelor.lovetoothpad.application.MyApplication;
import com.jalbelor.lovetoothpad.bean.DoctorBean;
import com.jalbelor.lovetoothpad.bean.DoctorDetailBean;
import com.jalbelor.lovetoothpad.bean.HospitalBean;
import com.jalbelor.lovetoothpad.bean.HospitalDetailBean;
import com.jalbelor.lovetoothpad.client.DownloadImage;
import com.jalbelor.lovetoothpad.client.DownloadResult;
import com.jalbelor.lovetoothpad.client.IResult;
import com.jalbelor.lovetoothpad.client.ISSConnect;
import com.jalbelor.lovetoothpad.dataparser.JsonParserLocal;
import com.jalbelor.lovetoothpad.utile.CacheUtile;
import com.jalbelor.lovetoothpad.utile.DistanceUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

//医生详情
public class DoctorDetailFragment extends BaseFragment implements View.OnClickListener {
	//医生
	public static final String Key_DoctorBean_Doc = "Key_DoctorBean_DoctorDetailFragment";
	//医院
	public static final String Key_HospitalBean_Doc = "Key_HospitalBean_DoctorDetailFragment";
	//医院，
	public static final String Key_HospitalDetailBean_Doc = "Key_HospitalDetailBean_DoctorDetailFragment";
	//返回键
	public static final String Key_Back = "1";

	/**
	 * Doctor read from the cache in displayBean. getData sends its id, so this field must be set
	 * before getData runs, and when it is null no request is made.
	 */
	private DoctorBean dbean;
	/**
	 * 返回键
	 */
	private RelativeLayout relative_back;
	/**
	 * 拔号键
	 */
	private Button doctor_buttonCall;
	/**
	 * 医院
	 */
	@SuppressWarnings("unused")
	private HospitalBean hospitalBean;
	/**
	 * 医院，
	 */
	private HospitalDetailBean hospitalDetailBean;
	/**
	 * 医生
	 */
	private DoctorDetailBean doctorDetailBean;

	/**
	 * 图片
	 */
	private ImageView imageViewDoctor;
	/**
	 * 名字
	 */
	private TextView textViewName;
	/**
	 * 简介
	 */
	private TextView textViewIntroduce;
	/**
	 * 医院
	 */
	private TextView textViewHospital;

	/**
	 * 位置
	 */
	private TextView textViewDistance;
	/**
	 * 图片集合
	 */
	private ArrayList<String> imageList;
	/**
	 * 中间变量
	 */
	private ISSConnect connect;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.doctordetailfragment, null);
		initView(view);

		// Order matters here. initView must run first because displayBean writes into the views,
		// and displayBean must run before getData because getData needs dbean.
		displayBean();

		getData();

		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.relative_back:
			buttonBackClickBody();
			break;
		case R.id.doctor_buttonCall:
			doctor_buttonCallClickBody();
			break;
		default:
			break;
		}
	}

	/**
	 * 返回键
	 */
	private void buttonBackClickBody() {
		// Goes back by popping the activity's fragment back stack, so the page the user came from
		// is shown again.
		getActivity().getSupportFragmentManager().popBackStack();
	}

	/**
	 * 拔号键
	 */
	private void doctor_buttonCallClickBody() {
		// The dialog needs both beans. doctorDetailBean exists only after a successful reply in
		// iResultDoctorDetail, and hospitalDetailBean only if it was cached, so taps made before
		// then do nothing.
		if (hospitalDetailBean == null || doctorDetailBean == null) {
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// The phone number is the dialog title, so the user sees the number before choosing to
		// dial.
		builder.setTitle(doctorDetailBean.getPhone());
		builder.setInverseBackgroundForced(true);
		builder.setPositiveButton("拨号", new AlertDialog.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = new Intent();
				// ACTION_CALL dials at once instead of opening the dialer, and the platform
				// requires the CALL_PHONE permission for it.
				intent.setAction(Intent.ACTION_CALL);
				intent.setData(Uri.parse("tel://"
						+ doctorDetailBean.getPhone()));
				startActivity(intent);
			}
		});
		builder.setNegativeButton("取消", new AlertDialog.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * 获取数据
	 */
	private void getData() {
		if (dbean == null) {
			return;
		}

		// The reply comes back through iResultDoctorDetail.
		connect = new ISSConnect(getActivity(), "", iResultDoctorDetail);
		connect.doctordetail(dbean.getId(), "", "", 2);
	}

	/**
	 * 数据返回
	 */
	private IResult iResultDoctorDetail = new IResult() {

		@Override
		public void OnResult(String result) {
			JsonParserLocal parser = new JsonParserLocal();
			// A null result means the reply did not parse as a doctor detail. In that case the
			// else branch shows the reply's message field as a toast.
			doctorDetailBean = parser.parseDoctorDetail(result);
			if (doctorDetailBean != null) {

				String sharetext = "";
				if (doctorDetailBean.getDocinfo() != null) {
					String strInfo = doctorDetailBean.getDocinfo();
					// The on-screen text turns each "&nbsp;" into eight spaces. The share text
					// drops them entirely.
					textViewIntroduce
							.setText(strInfo.replaceAll("&nbsp;", "        "));
					sharetext = strInfo.replaceAll("&nbsp;", "");
				}
				// Caps the share summary at 60 characters. For example, a 100-character
				// introduction keeps its first 57 characters and gains "...".
				if (sharetext.length() > 57) {
					sharetext = sharetext.substring(0, 57);
					sharetext += "...";
				}

				// 分享文本，构建后未被使用
				String strShare;
				// When the distance is present it is formatted by DistanceUtil and placed after
				// "离我". Otherwise only two spaces separate the summary from the closing string
				// resource.
				if (doctorDetailBean.getDist() != null) {
					DistanceUtil dui = new DistanceUtil();
					String str = dui.getDistance(doctorDetailBean.getDist());
					strShare = doctorDetailBean.getName() + "，("
							+ doctorDetailBean.getHospital() + ")，" + sharetext
							+ "  离我" + str
							+ getString(R.string.share_doctor_detail);
				} else {
					strShare = doctorDetailBean.getName() + "，("
							+ doctorDetailBean.getHospital() + ")，" + sharetext
							+ "  " + getString(R.string.share_doctor_detail);
				}

			} else {
				String message = JsonParserLocal.getString(result,
						JsonParserLocal.message);
				Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
			}
		}

		// Failure and cancel are ignored, so the page keeps whatever displayBean put on screen
		// from the cache.
		@Override
		public void OnFail(String fail) {

		}

		@Override
		public void OnCacnel() {

		}
	};

	/**
	 * Any message sent to this handler re-runs displayBean, which reads all three cache keys
	 * again.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			displayBean();
		};
	};

	/**
	 * 数据加载
	 */
	private void displayBean() {
		// Each popCache result is cast to its bean type. When the doctor is null, the name,
		// introduction and photo are left as they are.
		dbean = (DoctorBean) MyApplication.getInstance().popCache(
				Key_DoctorBean_Doc);
		if (dbean != null) {
			textViewName.setText(dbean.getName());
			if (dbean.getIntr() != null) {
				textViewIntroduce.setText(dbean.getIntr().replace("&nbsp;",
						"        "));
			}

			// The list is rebuilt with a single URL. downloadResult later reads index 0 of this
			// same field to find the file.
			imageList = new ArrayList<String>();
			imageList.add(dbean.getUrl());
			DownloadImage downloadImage = new DownloadImage(null, "",
					downloadResult);
			downloadImage.startDownload(imageList);
		}

		// The hospital detail is only used to allow the call dialog.
		hospitalDetailBean = (HospitalDetailBean) MyApplication.getInstance()
				.popCache(Key_HospitalDetailBean_Doc);

		hospitalBean = (HospitalBean) MyApplication.getInstance().popCache(
				Key_HospitalBean_Doc);
		// Distance and hospital name come from the cached hospital, not from the doctor.
		if (hospitalBean != null) {
			DistanceUtil dtu = new DistanceUtil();
			textViewDistance.setText(dtu.getDistance(hospitalBean.getDist()));
			textViewHospital.setText(hospitalBean.getHospital());
		}
	}

	/**
	 * 图片下载
	 */
	private DownloadResult downloadResult = new DownloadResult() {

		@Override
		public void OnResult() {
			// CacheUtile.urlToPath gives the local file for the photo URL. decodeFile returns null
			// when that file is missing or not a readable image, and then the current image stays.
			String pathName = CacheUtile.urlToPath(imageList.get(0));
			Bitmap bitmap = BitmapFactory.decodeFile(pathName);
			if (bitmap != null) {
				imageViewDoctor.setImageBitmap(bitmap);
			}
		}

		@Override
		public void OnFail(String fail) {

		}

		@Override
		public void OnCacnel() {

		}
	};

	/**
	 * 实例化
	 * 
	 * @param view
	 */
	private void initView(View view) {
		imageViewDoctor = (ImageView) view.findViewById(R.id.imageViewDoctor);
		textViewName = (TextView) view.findViewById(R.id.textViewName);
		textViewIntroduce = (TextView) view
				.findViewById(R.id.textViewIntroduce);
		textViewHospital = (TextView) view.findViewById(R.id.textViewHospital);
		textViewDistance = (TextView) view.findViewById(R.id.textViewDistance);
		doctor_buttonCall = (Button) view.findViewById(R.id.doctor_buttonCall);
		// Both clickable views report to this fragment's onClick, which tells them apart by view
		// id.
		doctor_buttonCall.setOnClickListener(this);
		relative_back = (RelativeLayout) view.findViewById(R.id.relative_back);
		relative_back.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause so the analytics time covers only the period the page
		// is visible.
		MobclickAgent.onPageStart("DoctorDetailFragment"); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("DoctorDetailFragment");
	}
}
