package com.welvovio.SystemSetCloud;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.viewer.ipvideo.R;

/**
 * Steps of the cloud screen, shown over fragment_layout_cloud: "Func" BACKUP (0) gives the
 * upload steps, RESTORE (1) the download steps. The host pops it on Back.
 */
public class FragmentCloudInstruction extends Fragment {
	private static final String TAG = "[" + "FragmentCloudInstruction" + "]";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		int func = getArguments().getInt("Func");
		Log.v(TAG, "onCreateView() Func:" + func);
		View view = inflater.inflate(R.layout.fragment_cloud_instruction, container, false);
		TextView instruction_textview = (TextView)view.findViewById(R.id.instruction_textview);
		if (func == 1){
			instruction_textview.setText(R.string.cloud_instruction_restore);
		}else{
			instruction_textview.setText(R.string.cloud_instruction_backup);
		}
		return view;
	}
}
