/*
 * Keeps the app's lock settings (real and fake password, security question and answer, email,
 * pattern flag) in one JSON object, read from a file once when the singleton is built. Setters
 * change only the in-memory object, and all but setPasswordAnswer return this for chaining;
 * nothing reaches the file until save rewrites it whole. The file holds the JSON text encoded as
 * Base64. Getters return an empty string or false when a key is missing.
 */
package com.quaviro.privacy.util;

import android.text.TextUtils;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordStore {
  private static PasswordStore instance;

  private JSONObject data;

  private PasswordStore() {
    // Starts empty, so a missing or unreadable file leaves a store in which every getter returns
    // its default.
    this.data = new JSONObject();
    this.load();
  }

  public static synchronized PasswordStore getInstance() {
    if (instance == null) {
      instance = new PasswordStore();
    }
    return instance;
  }

  /**
   * Picks the first writable path that already holds the file, else the first path, so save
   * creates it there; e.g. paths A and B with the file only in B give B. An empty list makes
   * get(0) throw, which load and save catch.
   */
  private String getStorageFile() {
    List<String> writablePaths = StoragePaths.getInstance().getWritablePaths();

    for (String path : writablePaths) {
      File ks = new File(path + "/.bingo_box/pas.ks");
      if (ks.exists() && ks.isFile()) {

        return ks.getAbsolutePath();
      }
    }

    String backup = writablePaths.get(0) + "/.bingo_box/pas.ks";

    return backup;
  }

  private void load() {

    String data = "";
    try {
      FileInputStream fileIn=new FileInputStream( this.getStorageFile() );
      InputStreamReader InputRead= new InputStreamReader(fileIn);

      BufferedReader bufferedReader = new BufferedReader(InputRead);
      String line;
      while (( line = bufferedReader.readLine() ) != null) {
        // readLine drops the line breaks that Base64.DEFAULT puts into the saved text, so the
        // joined string is the unbroken Base64.
        data += line;
      }

      fileIn.close();


    } catch (Exception e) {
      e.printStackTrace();
    }

    // Bad Base64 or bad JSON is printed and leaves data as the empty object.
    if (!TextUtils.isEmpty(data)) {

      try {
        String s = new String(Base64.decode(data.getBytes(), Base64.DEFAULT), "utf-8");

        this.data = new JSONObject(s);

      } catch (Exception e) {

        e.printStackTrace();

      }
    }


  }

  public PasswordStore setPasswordPattern(boolean isPassword) {
    try {
      this.data.put("password_pattern", isPassword);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return this;
  }

  /**
   * getString throws JSONException for a missing key, turned into an empty string here; non-string
   * values come back as their text.
   */
  public  String getPasswordAnswer(){
    try {
      return this.data.getString("password_answer");
    } catch (JSONException e) {
      e.printStackTrace();
      return "";
    }
  }


  public  void setPasswordAnswer(String password){
    try {
      this.data.put("password_answer",password);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }
  public PasswordStore setEmail(String email) {
    try {
      this.data.put("email", email);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return this;
  }

  public String getEmail() {
    try {
      return this.data.getString("email");
    } catch (JSONException e) {
      e.printStackTrace();
      return "";
    }
  }

  public PasswordStore setFakePassword(String pwd) {
    try {
      this.data.put("fake_password", pwd);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return this;
  }

  public String getFakePassword() {
    try {
      return this.data.getString("fake_password");
    } catch (JSONException e) {
      e.printStackTrace();
      return "";
    }
  }

  public PasswordStore setRealPassword(String pwd) {
    try {
      this.data.put("real_password", pwd);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return this;
  }

  public String getRealPassword() {
    try {
      return this.data.getString("real_password");
    } catch (JSONException e) {
      e.printStackTrace();
      return "";
    }
  }

  public PasswordStore setPasswordProblem(String problem) {
    try {
      this.data.put("password_problem", problem);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return this;
  }

  public String getPasswordProblem() {
    try {
      return this.data.getString("password_problem");
    } catch (JSONException e) {
      e.printStackTrace();
      return "";
    }
  }

  /**
   * getBoolean also accepts the strings true and false; a missing key reads as false.
   */
  public boolean isPasswordPattern() {
    try {
      return this.data.getBoolean("password_pattern");
    } catch (JSONException e) {
      e.printStackTrace();
      return false;
    }
  }

  public boolean hasRealPassword() {
    return !TextUtils.isEmpty(this.getRealPassword());
  }

  /**
   * Encodes the whole object and overwrites the file; a failure is only printed, and the in-memory
   * values stay as set.
   */
  public void save() {
    String content;

    try {


      content = this.data.toString();

      String s = new String(Base64.encode(content.getBytes(), Base64.DEFAULT), "utf-8");

      OutputStream writer = new FileOutputStream(this.getStorageFile());
      writer.write(s.getBytes());
      writer.close();

    } catch (Exception e) {

      e.printStackTrace();

    }

  }
}
