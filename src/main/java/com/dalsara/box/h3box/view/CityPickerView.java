/*
 * Loads a three-level region list (province, district, city) from the "city" asset and groups its
 * entries by parent code in cityGroups. It then feeds index-aligned province, district and city
 * lists to a picker. cityGroups is shared state: setCityPicker fills it, setCurrentItem turns
 * region codes into wheel indices through it, and onOptionsSelect turns the chosen indices back
 * into CityData for the OnCitySelectListener, so setCityPicker has to run first. Entries with
 * parent code 0 are the top level.
 */
package com.dalsara.box.h3box.view;

import android.view.View;

import com.bigkoo.pickerview.OptionsPickerView;
import com.dalsara.box.core.util.L;
import com.dalsara.box.core.util.ListUtil;
import com.dalsara.box.h3box.entity.CityData;
import com.dalsara.box.h3box.util.ProtostuffUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class CityPickerView<T> extends OptionsPickerView<T> implements OptionsPickerView.OnOptionsSelectListener {

    private OnCitySelectListener citySelectListener;

    /**
     * Maps a parent region code to its children in file order, with key 0 holding the provinces;
     * e.g. entries (code 10, pid 0), (11, pid 10), (12, pid 10) give {0: [10], 10: [11, 12]}.
     */
    HashMap<Integer, ArrayList<CityData>> cityGroups = new HashMap<>();

    public CityPickerView(Builder builder) {
        super(builder);
    }

    /**
     * Calls setPicker on the given pickerView, which need not be this view. An IOException only
     * prints its stack trace, and both that and an empty list leave the options unset.
     */
    public void setCityPicker(OptionsPickerView pickerView) {
        try {
            long time = System.currentTimeMillis();
            List<CityData> regs = ProtostuffUtil.deserializeList(
                    contentContainer.getContext().getAssets().open("city"),CityData.class);
            // Logs how many milliseconds deserialization took.
            L.d(String.valueOf(System.currentTimeMillis() - time));

            if (!ListUtil.isEmpty(regs)) {
                for (CityData reg : regs) {
                    Integer parentCode = reg.getPid();
                    if (!cityGroups.containsKey(parentCode)) {
                        cityGroups.put(parentCode, new ArrayList<>());
                    }
                    cityGroups.get(parentCode).add(reg);
                }

                List<List<CityData>> childList = new ArrayList<>();
                List<List<List<CityData>>> secondList = new ArrayList<>();
                // Each province adds a district list and a city list.
                for (CityData reg : cityGroups.get(0)) {
                    // The lists added in this branch and the else branch keep childList.get(i) and
                    // secondList.get(i) matched to province i.
                    if (cityGroups.containsKey(reg.getRegCode())) {
                        List<CityData> districts = cityGroups.get(reg.getRegCode());
                        List<List<CityData>> cities = new ArrayList<>();
                        childList.add(districts);
                        for (CityData district : districts) {
                            if (cityGroups.containsKey(district.getRegCode())) {
                                cities.add(cityGroups.get(district.getRegCode()));
                            } else {
                                List<CityData> noCitys = new ArrayList<>();
                                CityData noCity = new CityData();
                                noCity.setRegName(" ");
                                noCitys.add(noCity);
                                cities.add(noCitys);
                            }
                        }
                        secondList.add(cities);
                    } else {
                        // A province with no children gets one district and one city named by a
                        // single space, so every province keeps its own row in the other columns.
                        CityData noDistrict = new CityData();
                        noDistrict.setRegName(" ");
                        childList.add(Collections.singletonList(noDistrict));
                        secondList.add(Collections.singletonList(Collections.singletonList(noDistrict)));
                    }
                }
                // The first level is the province group itself, so its indices are the ones
                // setCurrentItem and onOptionsSelect use.
                pickerView.setPicker(cityGroups.get(0), childList, secondList);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the codes in order, and a failure leaves that code and every later one at 0; e.g.
     * "10", "x", "30" gives 10, 0, 0, and a 0 code selects index 0 at its level.
     */
    public void setCurrentItem(String provinceCode, String districtCode, String cityCode) {
        int rc = 0, dc = 0, cc = 0;
        try {
            rc = Integer.parseInt(provinceCode);
            dc = Integer.parseInt(districtCode);
            cc = Integer.parseInt(cityCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setCurrentItem(Integer.valueOf(rc), Integer.valueOf(dc), Integer.valueOf(cc));
    }

    /**
     * Does nothing until the province group exists. The city index is looked up in the group keyed
     * by districtCode, and a level whose parent has no group falls back to index 0.
     */
    public void setCurrentItem(Integer provinceCode, Integer districtCode, Integer cityCode) {
        if (provinceCode == null || cityGroups == null || !cityGroups.containsKey(0)) {
            return;
        }

        setSelectOptions(
                findOptionIndex(cityGroups.get(0), provinceCode),
                cityGroups.containsKey(provinceCode) ? findOptionIndex(cityGroups.get(provinceCode), districtCode) : 0,
                cityGroups.containsKey(districtCode) ? findOptionIndex(cityGroups.get(districtCode), cityCode) : 0
        );
    }

    /**
     * Linear scan for the entry whose region code equals key, returning 0 for a null or 0 key, an
     * empty list or no match; e.g. codes [10, 20, 30] with key 20 give 1.
     */
    private int findOptionIndex(List<CityData> options, Integer key) {
        if (key == null || key == 0 || ListUtil.isEmpty(options)) {
            return 0;
        }

        for (int i = 0; i < options.size(); i++) {
            if (key.equals(options.get(i).getRegCode())) {
                return i;
            }
        }
        return 0;
    }

    /**
     * A level stays null when its index is out of range or its parent has no group. The
     * single-space placeholders are therefore never reported, so a childless province gives a null
     * district and city.
     */
    @Override
    public void onOptionsSelect(int options1, int options2, int options3, View v) {
        if (citySelectListener != null) {
            CityData province = null, district = null, city = null;
            if (options1 >= 0 && options1 < cityGroups.get(0).size()) {
                province = cityGroups.get(0).get(options1);
                if (province != null && cityGroups.containsKey(province.getRegCode())) {
                    List<CityData> districts = cityGroups.get(province.getRegCode());
                    if (options2 >= 0 && options2 < districts.size()) {
                        district = districts.get(options2);
                        if (district != null && cityGroups.containsKey(district.getRegCode())) {
                            List<CityData> citys = cityGroups.get(district.getRegCode());
                            if (options3 >= 0 && options3 < citys.size()) {
                                city = citys.get(options3);
                            }
                        }
                    }
                }
            }

            citySelectListener.onCitySelect(province, district, city);
        }
    }

    public void setCitySelectListener(OnCitySelectListener citySelectListener) {
        this.citySelectListener = citySelectListener;
    }

    public interface OnCitySelectListener {
        void onCitySelect(CityData province, CityData district, CityData city);
    }

}
