/*
 * Static helpers for the Unity side: hex encoding, a millisecond timestamp string, lower-case part
 * names, writing bytes to files, parsing an id from a name and mapping codes to AnimType. Both
 * file writers go through writeDataToFile and differ in failure handling: SaveBundle returns null,
 * SaveDataToFile only logs.
 */
package com.jalvebex.unity3d.unity;

import android.util.Log;

import com.jalrirel.vplayer.UnityBridge;
import com.jalvebex.unity3d.unity.Model.Enum.ACCPart;
import com.jalvebex.unity3d.unity.Model.Enum.AnimType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class UnityBridgeTool {
  private final static String TAG = "UnityBridge";

  /**
   * Each byte becomes two upper-case hex digits, high nibble first: {0x0A, 0x3C} gives "0A3C".
   * Null input returns null, and an empty array returns an empty string.
   */
  public static String byteArrayToHexStr(byte[] byteArray) {
    if (byteArray == null){
      return null;
    }
    char[] hexArray = "0123456789ABCDEF".toCharArray();
    char[] hexChars = new char[byteArray.length * 2];
    for (int j = 0; j < byteArray.length; j++) {
      // Masking maps negative bytes to 0..255, so byte -1 gives v = 255, both indexes are 15 and
      // the output is "FF".
      int v = byteArray[j] & 0xFF;
      hexChars[j * 2] = hexArray[v >>> 4];
      hexChars[j * 2 + 1] = hexArray[v & 0x0F];
    }
    return  new String(hexChars);
  }

  /**
   * 获取当前时间精确到1/1000秒的时间戳
   */
  public static String GetMillStampNowAnd2String(){
    return String.valueOf(System.currentTimeMillis());
  }

  /**
   * 获取部位名称（小写）
   */
  public static String GetBodyPartName(ACCPart part){
    // A null part throws NullPointerException.
    return part.toString().toLowerCase();
  }

  public static String SaveBundle(String i_config,byte[] i_data){
    String filePath=UnityBridge.Ins().GetConfigPath(i_config);
    File dirFile = new File(filePath);
    if (!dirFile.exists()) {
      dirFile.mkdirs();
    }
    // The file name is appended with no separator, so the config path needs a trailing one to
    // place the file inside the created directory.
    filePath=filePath + "xiangxin.bundle";
    //保存数据到文件夹
    try {
      // Write errors reach the catch below, so the path is returned only when writing succeeded.
      writeDataToFile(filePath,i_data);
      return  filePath;
    } catch (Exception e) {
      Log.d(TAG, "保存bundle失败: "+filePath);
      return null;
    }
  }

  /**
   * 把数据保存到文件夹里
   */
  public static void SaveDataToFile(String i_filepath,byte[] i_data){
    try {
      writeDataToFile(i_filepath,i_data);
    }catch (Exception e){
      Log.d(TAG, "保存bundle失败: "+i_filepath);
      e.printStackTrace();
    }
  }

  /**
   * try-with-resources closes the stream even when write fails, and the IOException still reaches
   * the caller.
   */
  private static void writeDataToFile(String i_filepath,byte[] i_data) throws IOException {
    File file = new File(i_filepath);
    try (FileOutputStream out = new FileOutputStream(file)) {
      out.write(i_data);
      out.flush();
    }
  }

  /**
   * Returns the second "_"-separated part as an int: "hat_12_v2" gives 12, while "hat", "hat_",
   * "hat_x" and null give -1.
   */
  public static int parseResourceId(String name){
    if(name == null){
      return -1;
    }
    String[] arrFile =  name.split("_");
    if(arrFile.length > 1){
      try {
        return Integer.parseInt(arrFile[1]);
      }catch (NumberFormatException e){
        e.printStackTrace();
      }

    }
    return -1;
  }


  /**
   * Codes 1, 2 and 3 map to Emotion, Pose and Action; any other code, including 0, falls back to
   * Emotion.
   */
  public static AnimType getAnimType(int i_type){
    AnimType animType = AnimType.Emotion;
    if(i_type == 1){
      animType = AnimType.Emotion;
    }else if(i_type == 2){
      animType = AnimType.Pose;
    }else if(i_type == 3){
      animType = AnimType.Action;
    }
    return animType;
  }
}
