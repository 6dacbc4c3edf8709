// Writes src/main/assets/city, the region list the city picker reads: a few provinces with their
// cities and districts under their GB/T 2260 codes, as Protostuff's runtime schema of CityData.
// Run after a build: java -cp target/classes:<protostuff api, core, runtime and collectionschema
// 1.8.0 jars> tools/CityAsset.java
import com.dalsara.box.h3box.entity.CityData;

import io.protostuff.LinkedBuffer;
import io.protostuff.ProtostuffIOUtil;
import io.protostuff.runtime.RuntimeSchema;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds the CityData list from REGIONS and serialises it in one pass. Each entry's pid is the
 * code of the nearest earlier line one level up, or 0 for a province.
 */
public class CityAsset {
    // code:name; a province line, then its cities, each followed by its districts
    private static final String[] REGIONS = {
            "110000:北京市", " 110100:市辖区", "  110101:东城区", "  110102:西城区", "  110105:朝阳区", "  110108:海淀区",
            "310000:上海市", " 310100:市辖区", "  310101:黄浦区", "  310104:徐汇区", "  310115:浦东新区",
            "320000:江苏省", " 320100:南京市", "  320102:玄武区", "  320104:秦淮区", "  320106:鼓楼区",
            " 320500:苏州市", "  320505:虎丘区", "  320506:吴中区", "  320508:姑苏区",
            "330000:浙江省", " 330100:杭州市", "  330102:上城区", "  330105:拱墅区", "  330106:西湖区",
            " 330200:宁波市", "  330203:海曙区", "  330205:江北区",
            "440000:广东省", " 440100:广州市", "  440103:荔湾区", "  440104:越秀区", "  440106:天河区",
            " 440300:深圳市", "  440303:罗湖区", "  440304:福田区", "  440305:南山区",
    };

    public static void main(String[] args) throws Exception {
        List<CityData> list = new ArrayList<>();
        // Holds the last code seen at each indent level. A line reads its parent before it
        // overwrites its own slot, so a parent must come earlier in REGIONS. More than two leading
        // spaces would overflow this array.
        int[] parents = new int[3];
        for (String line : REGIONS) {
            // The level is the number of characters trim removed, trailing whitespace included.
            // For example, " 320100:南京市" gives level 1, so its pid is parents[0], the 320000 of
            // 江苏省 set just before it.
            int level = line.length() - line.trim().length();
            String[] r = line.trim().split(":");
            CityData city = new CityData();
            city.setRegCode(Integer.valueOf(r[0]));
            city.setPid(level == 0 ? 0 : parents[level - 1]);
            city.setRegName(r[1]);
            parents[level] = city.getRegCode();
            list.add(city);
        }
        // The path is relative, so the tool must be run from the project root.
        try (OutputStream out = new FileOutputStream("src/main/assets/city")) {
            ProtostuffIOUtil.writeListTo(out, list, RuntimeSchema.getSchema(CityData.class), LinkedBuffer.allocate());
        }
    }
}
