/*
 * Shows one ECG recording, fetched by analysis id, as a large draggable line chart. onViewCreated
 * reads the analysisId argument and backs out if it is empty. It then sets up the title bar and
 * chart axes, switches the host ViewStateActivity to its loading state and calls getData. getData
 * requests the points over HTTP; on success initData turns each string sample into a chart entry,
 * the visible range is fixed and the host shows content, otherwise it shows the error state. The
 * host activity must be a ViewStateActivity, since every state change casts to it.
 */
package com.dalsara.box.h3box.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.bingoogolapple.titlebar.BGATitleBar;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.dalsara.box.core.http.Http;
import com.dalsara.box.core.http.HttpUtils;
import com.dalsara.box.core.http.callback.HttpCallbackModelListener;
import com.dalsara.box.core.util.DoubleClickUtils;
import com.dalsara.box.core.util.ListUtil;
import com.dalsara.box.h3box.R;
import com.dalsara.box.h3box.activity.ViewStateActivity;
import com.dalsara.box.h3box.entity.EcgPoints;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 大波形图显示
 */
public class AnalysisResultEcgWaveFragment extends BaseFragment {

	private LineChart mChart;

	private String analysisId;

	/**
	 * Width of the visible window in samples. getData sets both the minimum and the maximum
	 * visible X range to it, so the chart always shows 3160 samples at once and dragging scrolls
	 * through the rest.
	 */
	private float allPoint= 3160f;

	/**
	 * Supplies an empty Bundle so getArguments() is non-null; the caller must still put an
	 * "analysisId" string into it, or onViewCreated backs out.
	 */
	public static AnalysisResultEcgWaveFragment newInstance() {
		Bundle bundle = new Bundle();
		AnalysisResultEcgWaveFragment fragment = new AnalysisResultEcgWaveFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view returned by super is overwritten by the inflated layout, so only this layout is
		// returned.
		View rootView = super.onCreateView(inflater, container,
				savedInstanceState);
		rootView = inflater.inflate(R.layout.fragment_analysisresult_ecgwave,
				container, false);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Depends on arguments having been set, as newInstance does; with null arguments this line
		// throws.
		analysisId = getArguments().getString("analysisId");
		// StringUtils.isEmpty treats null and "" alike, so a missing id leaves through
		// onBackPressed before any request is sent.
		if (StringUtils.isEmpty(analysisId)) {
			getActivity().onBackPressed();
			return;
		}
		BGATitleBar title = view.findViewById(R.id.title);
		title.getLeftCtv().setBackgroundResource(R.drawable.title_left_right);
		title.getLeftCtv().setOnClickListener(v -> goBack());

		((ViewStateActivity) getActivity()).setViewState(ViewStateActivity.VIEW_STATE_LOADING);

		mChart = view.findViewById(R.id.ecg_history_activity_surfaceview);
		// no description text
		mChart.setDescription("");
		// enable touch gestures
		mChart.setTouchEnabled(true);
		// enable dragging, disable scaling
		mChart.setDragEnabled(true);
		// Scaling stays off so the fixed visible range set after loading cannot change; dragging
		// is the only way to move along the trace.
		mChart.setScaleEnabled(false);
		mChart.setDrawGridBackground(false);
		mChart.setPinchZoom(false);

		mChart.getAxisRight().setEnabled(false);

		YAxis leftAxis = mChart.getAxisLeft();
		leftAxis.setDrawLimitLinesBehindData(false);
		// The vertical range is fixed at -300..300 rather than fitted to the data, so every
		// recording is drawn at the same vertical scale.
		leftAxis.setAxisMaxValue(300);
		leftAxis.setAxisMinValue(-300);
		leftAxis.setStartAtZero(false);
		leftAxis.setDrawAxisLine(false);
		leftAxis.setDrawLabels(false);
		leftAxis.setDrawGridLines(false);

		XAxis xAxis = mChart.getXAxis();
		xAxis.setAvoidFirstLastClipping(false);
		xAxis.setDrawAxisLine(false);
		xAxis.setDrawLabels(false);
		xAxis.setDrawGridLines(false);

		// Must come after mChart is assigned, because initData and the posted redraw both use it.
		getData();

	}

	private void getData() {
		// The last argument, EcgPoints.class, is passed along with the callback; onFinish still
		// checks the type with instanceof before using the result.
		HttpUtils.doGet(context,
				Http.getUrl(MessageFormat.format("rest/health/queryEcgChartDataByAnalysisId/{0}", String.valueOf(analysisId))),
				new HttpCallbackModelListener() {
					@Override
					public void onFinish(Object o) {
						// A page left before the answer came has nothing to show it on.
						if (getActivity() == null) {
							return;
						}
						// A null result or one of any other type falls through to the else branch
						// and shows the error state.
						if (o!=null&&o instanceof EcgPoints) {
							// initData builds and sets the chart data in the callback itself; only
							// the range setting and the redraw are posted to the UI thread.
							initData(((EcgPoints) o).getData());
							getActivity().runOnUiThread(() -> {
								if (mChart==null){
									return;
								}
								// With both limits at 3160, exactly 3160 samples fit on screen;
								// for example, a 6320-sample recording needs one full-width drag
								// to reach its end.
								mChart.setVisibleXRange(allPoint,allPoint);
								mChart.invalidate();
							});
							((ViewStateActivity) getActivity()).setViewState(ViewStateActivity.VIEW_STATE_CONTENT);
						}else {
							((ViewStateActivity) getActivity()).setViewState(ViewStateActivity.VIEW_STATE_CONTENT);
							((ViewStateActivity) getActivity()).setViewState(ViewStateActivity.VIEW_STATE_ERROR);
						}
					}

					@Override
					public void onError(Exception e) {
						// Same guard as onFinish: without an attached activity, there is no host
						// to switch to the error state.
						if (getActivity() == null) {
							return;
						}
						((ViewStateActivity) getActivity()).setViewState(ViewStateActivity.VIEW_STATE_CONTENT);
						((ViewStateActivity) getActivity()).setViewState(ViewStateActivity.VIEW_STATE_ERROR);
					}
				}, EcgPoints.class);
	}

	/**
	 * Maps the samples to entries in list order, using the position as the x index, so
	 * ["12.5","-3"] gives 12.5 at x 0 and -3 at x 1. A null or empty list returns early and leaves
	 * the chart without data. Float.parseFloat throws NumberFormatException on any non-numeric
	 * sample.
	 */
	private void initData(List<String> ppgs) {
		if (ListUtil.isEmpty(ppgs)) {
			return;
		}
		ArrayList<Entry> values = new ArrayList<Entry>();
		ArrayList<String> xVals = new ArrayList<String>();
		int index = 0;
		for (String ppg:ppgs) {
			xVals.add(String.valueOf(index));
			values.add(new Entry(Float.parseFloat(ppg), index));
			index++;
		}

		// create a dataset and give it a type
		LineDataSet set = new LineDataSet(values, "数据");
		set.setColor(Color.BLACK);
		set.setLineWidth(0.5f);
		set.setDrawValues(false);
		set.setDrawCircles(false);
		set.setDrawCubic(false);
		set.setDrawFilled(false);

		// This chart API takes one x label per entry, which is why xVals holds the same indices as
		// the entries.
		LineData data = new LineData(xVals, set);
		mChart.setData(data);
		mChart.getLegend().setEnabled(false);
	}

	@Override
	public void goBack() {
		// Ignores a second tap that comes too soon after the first, so the host's state is
		// switched only once.
		if (DoubleClickUtils.isFastDoubleClick()) {
			return;
		}
		((ViewStateActivity) getActivity()).setViewState(ViewStateActivity.VIEW_STATE_WEB);
	}

	@Override
	public void reload() {
		// Sends the same request again without setting the loading state first.
		super.reload();
		getData();
	}
}
