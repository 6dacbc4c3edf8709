/*
 * Shows a list of ECG recordings and, after a row is tapped, swaps the list for a SurfaceView
 * chart that is paged by horizontal swipes. Touches on the surface go to handleTouch, which
 * compares the down and up x positions, moves offset by one page of 26, and redraws the data. The
 * redraw uses rawData either directly or filtered through EcgFilter in blocks of 500. Static
 * helpers convert strings of binary digits to hex digits and back.
 */
package com.dalsara.box.h3box.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.finltop.ecgfilter.EcgFilter;
import com.dalsara.box.h3box.R;
import com.dalsara.box.h3box.control.LineChart;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

public class EcgHistoryActivity extends BaseActivity {
    private HistoryAdapter adapter;
    private ListView listView;
    private SurfaceView surfaceView;
    private boolean swipeRight;
    private LineChart chart;
    private List<Integer> rawData;
    private int displayWidth = 200;
    private float downX = 0f, upX = 0f, deltaX = 0f;
    private long timestamp;
    private int waveCount;
    /**
     * Passed as the first argument of every chart.draw call.
     */
    private int drawCount = 201;
    /**
     * When both filter values are above zero, swipes draw filtered data; otherwise they draw
     * rawData as it is.
     */
    private int filterLow = 4;
    private int filterHigh = 3;
    private int windowSize = 3000;
    private List<Integer> filteredData = new ArrayList<>();
    RelativeLayout container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated into a field so the list and the surface are found inside this container.
        container = (RelativeLayout) getLayoutInflater().inflate(R.layout.activity_ecg_history, null);
        setContentView(container);
        listView = (ListView) container.findViewById(R.id.ecg_history_activity_listview);
        surfaceView = (SurfaceView) container.findViewById(R.id.ecg_history_activity_surfaceview);
        rawData = new ArrayList<>();
        setupAdapter();
        setChartVisible(false);
        surfaceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returns true so the surface keeps receiving the move and up events after a down.
                handleTouch(event);
                return true;
            }
        });
        chart = new LineChart(this, surfaceView, windowSize, 1400.0F);
        chart.setyOrigin(-700);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                rawData.clear();
                displayWidth = 0;
                setChartVisible(true);
                timestamp = 0;
                onDataReset();
            }
        });
    }

    private void handleTouch(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            upX = event.getX();
            deltaX = upX - downX;
            // A zero delta counts as a left swipe.
            swipeRight = deltaX > 0;
            // Pages within the loaded recording, one page a swipe.
            limit = rawData.size();
            // The loop runs at most once. It breaks early at the edges: a right swipe needs offset
            // of at least 26, and a left swipe needs offset+26 at or below limit.
            while (true) {
                if (swipeRight) {
                    if (offset < 26) {
                        break;
                    }
                } else {
                    if (offset + 26 > limit) {
                        break;
                    }
                }
                waveCount = 0;
                // Snaps to a multiple of 26, then steps one page. For example, offset 60 becomes
                // 52, then 78 on a left swipe or 26 on a right swipe.
                offset = offset / 26 * 26;
                offset += swipeRight ? -26 : 26;
                refreshView();
                if (filterLow > 0 && filterHigh > 0) {
                    filteredData.clear();
                    // Only whole blocks of 500 are filtered. For example, 1250 samples give 2
                    // blocks, and the last 250 are left out of filteredData.
                    int size = rawData.size() / 500;
                    for (int i = 0; i < size; i++) {
                        int[] subList = ArrayUtils.toPrimitive(rawData.subList(i * 500, (i + 1) * 500).toArray(new Integer[500]));
                        int[] result = new EcgFilter().EcgFilterMain(subList, 500, filterLow, filterHigh);
                        Collections.addAll(filteredData, ArrayUtils.toObject(result));
                        // Redraws after each block with everything filtered so far.
                        chart.draw(drawCount, -1, filteredData);
                    }
                } else {
                    chart.draw(drawCount, -1, rawData);
                }
                break;
            }
        }
    }

    private void refreshView() {

    }

    private void onDataReset() {
    }

    private void setChartVisible(boolean isVisible) {
        // Exactly one of the chart and the list is visible. INVISIBLE keeps the hidden one's
        // layout.
        surfaceView.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        listView.setVisibility(isVisible ? View.INVISIBLE : View.VISIBLE);
    }

    private void setupAdapter() {
        adapter = new HistoryAdapter();
        listView.setAdapter(adapter);
        listView.setDivider(new ColorDrawable(Color.WHITE));   //设置颜色
        listView.setDividerHeight(1);   //设置分割线的高度
    }

    private int offset;
    private int limit;

    /**
     * getView reuses convertView and keeps each row's holder in its tag.
     */
    private class HistoryAdapter extends BaseAdapter {
        LayoutInflater inflater;
        ItemHolder holder;

        public HistoryAdapter() {
            inflater = getLayoutInflater();
        }

        @Override
        public int getCount() {
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            holder = new ItemHolder();
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.activity_adjust_electrocardio_item, null);
                holder.text = (TextView) convertView.findViewById(R.id.activity_adjust_electrocardio_item_text);
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }
            return convertView;
        }

        private class ItemHolder {
            TextView text;
        }
    }

    public static String binaryString2hexString(String bString) {
        // Returns null for null, empty, or a length that is not a multiple of 8.
        if (bString == null || bString.equals("") || bString.length() % 8 != 0)
            return null;
        StringBuffer tmp = new StringBuffer();
        int iTmp = 0;
        // Each group of 4 binary digits becomes one hex digit, most significant first. For
        // example, "00011010" gives "1a". A non-digit character throws NumberFormatException.
        for (int i = 0; i < bString.length(); i += 4) {
            iTmp = 0;
            for (int j = 0; j < 4; j++) {
                iTmp += Integer.parseInt(bString.substring(i + j, i + j + 1)) << (4 - j - 1);
            }
            tmp.append(Integer.toHexString(iTmp));
        }
        return tmp.toString();
    }

    public static String hexString2binaryString(String hexString) {
        // Returns null for null or an odd length; an empty string gives "".
        if (hexString == null || hexString.length() % 2 != 0)
            return null;
        String bString = "", tmp;
        for (int i = 0; i < hexString.length(); i++) {
            // Pads each hex digit's bits to 4 places. For example, "1a" gives "0001" then "1010",
            // so "00011010". A non-hex character throws NumberFormatException.
            tmp = "0000" + Integer.toBinaryString(Integer.parseInt(hexString.substring(i, i + 1), 16));
            bString += tmp.substring(tmp.length() - 4);
        }
        return bString;
    }

}
