/*
 * Parses a hex-text frame into its package type, task id, command type, analysis type and payload
 * by reading fixed character offsets in deserialize. The String setters turn each hex slice into
 * an int or an enum, so deserialize only has to cut the frame and pass each slice on. Only
 * dataLength and value travel through a Parcel, so the types, task id and AnalysisData are empty
 * after unparcelling.
 */
package com.dalsara.box.core.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalsara.box.core.base.ISerialize;

import org.apache.commons.lang3.StringUtils;

public class FinlTopData implements Parcelable, ISerialize {
    /**
     * This is the shortest frame deserialize accepts, in hex characters: offset 20 plus the two
     * trailing characters that the payload slice drops.
     */
    public static int minLength = 22;
    public static String header = "53";
    public static String symbol = "0e";
    public static String targetAdress = "0102";
    private int taskId;

    private int dataLength;
    private PackageType packageType;
    private CommandType commandType;
    private AnalysisType analysisType;
    private String value;
    private AnalysisData data;

    public FinlTopData() {
        // Holds -1 until deserialize or setDataLength writes a length.
        dataLength = -1;
    }

    protected FinlTopData(Parcel in) {
        // Reads in the order writeToParcel writes: the int first, then the string.
        dataLength = in.readInt();
        value = in.readString();
    }

    public static final Creator<FinlTopData> CREATOR = new Creator<FinlTopData>() {
        @Override
        public FinlTopData createFromParcel(Parcel in) {
            return new FinlTopData(in);
        }

        @Override
        public FinlTopData[] newArray(int size) {
            return new FinlTopData[size];
        }
    };

    public CommandType getCommandType() {
        return commandType;
    }

    public void setCommandType(CommandType commandType) {
        this.commandType = commandType;
    }

    public void setCommandType(String commandType) {
        // A non-hex string throws NumberFormatException, and deserialize does not catch it.
        this.commandType = CommandType.valueOf(Integer.parseInt(commandType, 16));
    }

    public PackageType getPackageType() {
        return packageType;
    }

    public void setPackageType(PackageType packageType) {
        this.packageType = packageType;
    }

    public void setPackageType(String packageType) {
        // The hex is read as a character code, so "43" gives 67 ('C'), which maps to COMMAND; any
        // code other than 'C', 'D' or 'T' stores null.
        this.packageType = PackageType.valueOf(Integer.parseInt(packageType, 16));
    }

    public AnalysisType getAnalysisType() {
        return analysisType;
    }

    public void setAnalysisType(AnalysisType analysisType) {
        this.analysisType = analysisType;
    }

    public void setAnalysisType(String analysisType) {
        this.analysisType = AnalysisType.valueOf(Integer.parseInt(analysisType, 16));
    }

    public int getDataLength() {
        return dataLength;
    }

    public void setDataLength(int dataLength) {
        this.dataLength = dataLength;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String serialize(int serializeType) {
        return null;
    }

    @Override
    public boolean deserialize(int serializeType, CharSequence serializeString) {
        boolean result = false;
        // Shorter input returns false and leaves every field unchanged.
        if (!StringUtils.isEmpty(serializeString) && serializeString.length() >= minLength) {
            result = true;
            String temp = serializeString.toString();
            // The fields sit at character offsets 2, 12, 16, 18 and 20, and characters 4 to 11 are
            // not read.
            setPackageType(temp.substring(2, 4));
            setTaskId(temp.substring(12, 16));
            setCommandType(temp.substring(16, 18));
            // An exception frame carries only a two-character code at offset 18, so no analysis
            // type is parsed.
            if (CommandType.EXCEPTION.equals(commandType)) {
                dataLength = 2;
                value = temp.substring(18, 20);
            } else {
                setAnalysisType(temp.substring(18, 20));
                dataLength = temp.length() >= 22 ? temp.length() - 22 : -1;
                // For a 30-character frame, value is characters 20 to 27 and dataLength is 30 - 22
                // = 8.
                value = temp.substring(20, temp.length() - 2);
            }
        }
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(dataLength);
        dest.writeString(value);
    }

    public AnalysisData getData() {
        return data;
    }

    public void setData(AnalysisData data) {
        this.data = data;
    }

    public int getTaskId() {
        return taskId;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public void setTaskId(String taskId) {
        try {
            // Four hex digits, so "00ff" gives 255; if parsing fails, including on null, the stack
            // trace is printed and the old taskId stays.
            this.taskId = Integer.valueOf(taskId, 16);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
