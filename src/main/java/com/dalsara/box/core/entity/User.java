/*
 * Holds an account's profile and turns it into three outputs: a parameter map for requests via
 * getJsonMap, hex byte strings for devices via serialize, and values that page scripts read
 * through the getters marked JavascriptInterface. equals uses the id alone, while compareTo orders
 * by id and then by resolved picture URL. Several getters change what they return: guest accounts
 * get a fixed name, accountStatus defaults to "01", and the local picture path is resolved to a
 * URL.
 */
package com.dalsara.box.core.entity;

import com.dalsara.box.core.base.ISerialize;
import com.dalsara.box.core.codec.binary.Hex;
import com.dalsara.box.core.http.Http;
import com.dalsara.box.core.util.ListUtil;
import com.dalsara.box.core.util.PhoneUtil;

import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.xwalk.core.JavascriptInterface;

public class User implements ISerialize, Serializable, Comparable<Object> {

    private Long id; //账户ID
    private String validateCode;
    private String userLocalPic; //用户头像
    private String nickName; //昵称
    private long padId; //平板电脑ID
    private String userPhone; //手机号
    private String userPassword; //密码
    private String userSex; //性别
    private long userBirth; //出生年月
    private int userAge; //年龄
    private float userWeight; //体重
    private int userHeight; //身高
    private String userName; //姓名
    private String idType; //证件类型
    private String userIdcard; //身份证号
    private String userPic; //用户头像
    private String userProvince; //省
    private String userCity; //城市
    private String userRegion; //区
    private String userAddr; //详细地址
    private List<String> userSick; //疾病集合
    private String contactType; //紧急联系人关系
    private String userContact; //紧急联系人姓名
    private String contactPhone; //紧急联系人手机号
    private String accountStatus; //账户状态，02=游客
    private String userStatus; //激活状态
    private String userCityName;
    private String userVip; //用户vip状态


    public String getUserVip() {
        return userVip;
    }

    public void setUserVip(String userVip) {
        this.userVip = userVip;
    }

    @JavascriptInterface
    public Long getId() {
        return id;
    }


    public void setId(Long id) {
        this.id = id;
    }

    @JavascriptInterface
    public String getStringId() {
        // A null id gives the text "null", not null.
        return String.valueOf(getId());
    }

    @JavascriptInterface
    public String getStringPadId() {
        // Reads the pad id from PhoneUtil, not from the padId field.
        return String.valueOf(PhoneUtil.getPadId());
    }

    @Override
    public String serialize(int serializeType) {
        String result = "";
        switch (serializeType) {
            case 1:
                StringBuilder r = new StringBuilder();
                // Layout 1 is 40 bytes (80 hex characters): status, height, weight, age, sex, a
                // zero byte, a fixed 12-byte block and a 20-byte name. Only a userStatus of "01"
                // sends status "01".
                r.append("01".equals(userStatus) ? "01" : "00");  //user status
                // Height times 100, written low byte first: 170 gives 17000 = 0x4268, sent as
                // "6842". Heights above 655 need more than four hex digits, and only the first
                // four are used.
                String userHeightHex = StringUtils.leftPad(Integer.toHexString(userHeight * 100), 4, "0");
                r.append(userHeightHex.substring(2, 4)).append(userHeightHex.substring(0, 2)); //user height
                // Weight is always sent as 60 (0x003c, sent as "3c00"); userWeight is not read
                // here.
                String userWeightHex = StringUtils.leftPad(Integer.toHexString(60), 4, "0");
                r.append(userWeightHex.substring(2, 4)).append(userWeightHex.substring(0, 2)); //user weight
                // Ages 1 to 149 become one hex byte, so 30 gives "1e"; any other age sends "00".
                r.append(userAge > 0 && userAge < 150 ? StringUtils.leftPad(Integer.toHexString(userAge), 2, "0") : "00"); //user age
                // An empty sex or "01" sends "01"; any other value sends "00".
                r.append(StringUtils.isEmpty(userSex) || userSex.equals("01") ? "01" : "00");
                r.append("00");
                r.append("313330323139383238363300");
                // The name is its UTF-8 bytes in hex, cut or zero-padded to 40 characters, so only
                // the first 20 bytes of a longer name are sent.
                String userNameHexString = StringUtils.isEmpty(userName) ? "" : Hex.encodeHexString(userName.getBytes(Charset.forName("UTF8")));
                userNameHexString = userNameHexString.length() > 40 ? userNameHexString.substring(0, 40) : StringUtils.rightPad(userNameHexString, 40, "0");
                r.append(userNameHexString);
                result = r.toString();
                break;
            case 2:
                // Layout 2 is 6 bytes: "01", sex, "00", height, age, "01".
                StringBuilder s = new StringBuilder();
                s.append("01");
                s.append(StringUtils.isEmpty(userSex) || userSex.equals("01") ? "01" : "00");
                s.append("00");
                // Height is one byte: 170 gives "aa". From 256 up the hex has three digits and
                // only the first two are kept, so 300 (0x12c) sends "12".
                s.append(StringUtils.leftPad(Integer.toHexString(userHeight), 2, "0").substring(0, 2));
                s.append(userAge > 0 && userAge < 150 ? StringUtils.leftPad(Integer.toHexString(userAge), 2, "0") : "00"); //user age
                s.append("01");
                result = s.toString();
                break;
        }
        // Any serializeType other than 1 or 2 returns the empty string.
        return result;
    }

    @Override
    public boolean deserialize(int serializeType, CharSequence serializeString) {
        if (StringUtils.isEmpty(serializeString)) {

        }
        return false;
    }

    @Override
    public boolean equals(Object obj) {
        // Only the id counts, so two users with null ids are equal.
        return obj instanceof User && Objects.equals(((User) obj).getId(), getId());
    }

    @Override
    public int compareTo(Object o) {
        if (this == o) {
            return 0;
        }
        if (o != null && o instanceof User) {
            User user = (User) o;
            // Ordered by id, then by picture; 0 means the same id and picture.
            int result = ObjectUtils.compare(getId(), user.getId());
            // Pictures compare as the URLs getUserLocalPic returns, and ObjectUtils.compare puts
            // null before any value.
            return result != 0 ? result : ObjectUtils.compare(getUserLocalPic(), user.getUserLocalPic());
        }
        // A null or non-User argument puts this user first.
        return -1;
    }

    public String getUserName() {
        // A guest account ("02") reads as the fixed guest name whatever userName holds; getJsonMap
        // still sends the stored userName.
        if ("02".equals(accountStatus)) {
            return "游客";
        }
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPassword() {
        return userPassword;
    }

    public void setUserPassword(String userPassword) {
        this.userPassword = userPassword;
    }

    public String getUserLocalPic() {
        // Only a value that starts with "http:", in any case, is returned as is; every other
        // value, including "https:" links and empty ones, goes through Http.getUrl.
        if (StringUtils.isNotEmpty(userLocalPic) && userLocalPic.toLowerCase().startsWith("http:")) {
            return userLocalPic;
        }
        return Http.getUrl(userLocalPic);
    }

    public void setUserLocalPic(String userLocalPic) {
        this.userLocalPic = userLocalPic;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getUserSex() {
        return userSex;
    }

    public void setUserSex(String userSex) {
        this.userSex = userSex;
    }

    public int getUserAge() {
        return userAge;
    }

    public void setUserAge(int userAge) {
        this.userAge = userAge;
    }

    public long getUserBirth() {
        return userBirth;
    }

    public void setUserBirth(long userBirth) {
        this.userBirth = userBirth;
    }

    public int getUserHeight() {
        return userHeight;
    }

    public void setUserHeight(int userHeight) {
        this.userHeight = userHeight;
    }

    public String getIdType() {
        return idType;
    }

    public void setIdType(String idType) {
        this.idType = idType;
    }

    public String getUserIdcard() {
        return userIdcard;
    }

    public void setUserIdcard(String userIdcard) {
        this.userIdcard = userIdcard;
    }

    public String getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(String userStatus) {
        this.userStatus = userStatus;
    }

    public HashMap<String, Object> getJsonMap() {
        HashMap<String, Object> params = new HashMap<>();
        // The same pad id is sent under both keys.
        params.put("padId", padId);
        params.put("deviceMac", padId);
        params.put("userName", userName);
        // The user's own password when one is set, else the fixed value that registration sends.
        params.put("userPassword", StringUtils.isNotEmpty(userPassword) ? userPassword : "e1eaefff2b0db057ead93db2a5259b52");
        params.put("userSex", userSex);
        params.put("userBirth", userBirth);
        params.put("userWeight", userWeight);
        params.put("userHeight", userHeight);
        params.put("userPhone", userPhone);
        // Optional fields are added only when non-empty, so the map never carries empty strings
        // for them.
        if (StringUtils.isNotEmpty(userIdcard))
            params.put("userIdcard", userIdcard);
        if (StringUtils.isNotEmpty(userProvince))
            params.put("userProvince", userProvince);
        // The city is also left out when it holds the text "null" in any case.
        if (StringUtils.isNotEmpty(userCity) && !"null".equals(userCity.toLowerCase()))
            params.put("userCity", userCity);
        if (StringUtils.isNotEmpty(userRegion))
            params.put("userRegion", userRegion);
        if (StringUtils.isNotEmpty(userAddr))
            params.put("userAddr", userAddr);
        if (StringUtils.isNotEmpty(contactType))
            params.put("contactType", contactType);
        if (StringUtils.isNotEmpty(userContact))
            params.put("userContact", userContact);
        if (StringUtils.isNotEmpty(contactPhone))
            params.put("contactPhone", contactPhone);
        // The disease list is added only when it has at least one entry.
        if (!ListUtil.isEmpty(userSick))
            params.put("userSick", userSick);
        return params;
    }

    public long getPadId() {
        return padId;
    }

    public void setPadId(long padId) {
        this.padId = padId;
    }

    public String getUserPic() {
        return userPic;
    }

    public void setUserPic(String userPic) {
        this.userPic = userPic;
    }

    public float getUserWeight() {
        return userWeight;
    }

    public void setUserWeight(float userWeight) {
        this.userWeight = userWeight;
    }

    public String getUserProvince() {
        return userProvince;
    }

    public void setUserProvince(String userProvince) {
        this.userProvince = userProvince;
    }

    public String getUserCity() {
        return userCity;
    }

    public void setUserCity(String userCity) {
        this.userCity = userCity;
    }

    public String getUserRegion() {
        return userRegion;
    }

    public void setUserRegion(String userRegion) {
        this.userRegion = userRegion;
    }

    public String getUserAddr() {
        return userAddr;
    }

    public void setUserAddr(String userAddr) {
        this.userAddr = userAddr;
    }

    public List<String> getUserSick() {
        return userSick;
    }

    public void setUserSick(List<String> userSick) {
        this.userSick = userSick;
    }

    public String getContactType() {
        return contactType;
    }

    public void setContactType(String contactType) {
        this.contactType = contactType;
    }

    public String getUserContact() {
        return userContact;
    }

    public void setUserContact(String userContact) {
        this.userContact = userContact;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    public String getUserCityName() {
        return userCityName;
    }

    public void setUserCityName(String userCityName) {
        this.userCityName = userCityName;
    }

    public String getAccountStatus() {
        // An empty or null status reads as "01"; getUserName checks the stored field directly.
        return StringUtils.isNotEmpty(accountStatus) ? accountStatus : "01";
    }

    public void setAccountStatus(String accountStatus) {
        this.accountStatus = accountStatus;
    }

    @JavascriptInterface
    public String getBaseUrl() {
        // Gives page scripts the server base address from Http.
        return Http.BASE_URL;
    }

    public String getValidateCode() {
        return validateCode;
    }

    public void setValidateCode(String validateCode) {
        this.validateCode = validateCode;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }
}
