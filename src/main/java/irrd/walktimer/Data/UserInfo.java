/*
 * Holds the user's profile values, loaded once from the default SharedPreferences and kept in
 * fields for later reads. Each setter updates its field and saves the new value back to the same
 * preferences key. getComplete reports whether the profile has the values it needs, and the
 * getStandard methods convert height and weight to cm and kg. Callers share one instance through
 * getInstance.
 */
package irrd.walktimer.Data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 *
 * This class retrieves the user's values from the default shared preferences.
 * Singleton pattern is adopted to limit the objects to be created only once.
 *
 */
public class UserInfo {

    /**
     * Shared instance. The first getInstance call decides whether preferences are loaded; later
     * calls return this object unchanged and ignore any context they pass.
     */
    private static UserInfo mData;
    private SharedPreferences prefs;
    /**
     * A new editor is taken from prefs on every setter call, so none carries over between writes.
     */
    private SharedPreferences.Editor edit;

    private String name;
    private int age;
    private String gender;
    private float height;
    private float weight;
    private String heightUnits;
    private String weightUnits;
    private String notes;

    /**
     * Written only by checkComplete, so it stays null until getComplete is first called.
     */
    private Boolean complete;

    /**
     * The constructor that loads the stored values from the preferences of the given context
     */
    private UserInfo(Context context) {

        // Defaults when a key is missing: an empty name and notes, age, height and weight 0,
        // gender "Male", and units "cm" and "kg".
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        name = prefs.getString("name", "");
        age = prefs.getInt("age", 0);
        gender = prefs.getString("gender", "Male");
        height = prefs.getFloat("height", 0);
        heightUnits = prefs.getString("heightUnits", "cm");
        weight =  prefs.getFloat("weight", 0);
        weightUnits = prefs.getString("weightUnits", "kg");
        notes = prefs.getString("notes", "");
    }

    /**
     * The constructor with no parameter
     */
    private UserInfo() {
    }

    /**
     * Creates or returns the instance for the singleton
     *
     * @return an instance of singleton
     */
    public static UserInfo getInstance(Context context) {
        if (mData == null) {
            mData = new UserInfo(context);
        }
        return mData;
    }

    /**
     * If no instance exists yet, creates one with no preferences: strings null, numbers zero and
     * prefs null.
     */
    public static UserInfo getInstance() {
        if (mData == null) {
            mData = new UserInfo();
        }
        return mData;
    }

    public Boolean getComplete() {
        // Recomputed on every call, so the result reflects the latest setter values.
        checkComplete();
        return complete;
    }

    /**
     * Sets complete to true if the name is given and age, height and weight are greater than 0.
     */
    private void checkComplete() {
        // All four must hold. For example, name "A", age 30, height 170 and weight 0 give false.
        if (name.length() > 0 && age > 0 && height > 0 && weight > 0) {
            complete = true;
        }
        else {
            complete = false;
        }
    }

    /**
     * The field changes first and the getter sees it at once; apply queues the disk write and
     * returns before it finishes.
     */
    public void setName(String username) {
        edit = prefs.edit();
        this.name = username;
        edit.putString("name", name);
        edit.apply();
    }

    public boolean isComplete() {
        return true;
    }

    public String getName() {
        return name;
    }

    public void setAge(int number) {
        edit = prefs.edit();
        this.age = number;
        edit.putInt("age", age);
        edit.apply();
    }

    public int getAge() {
        return age;
    }

    public void setGender(String sex) {
        edit = prefs.edit();
        this.gender = sex;
        edit.putString("gender", gender);
        edit.apply();
    }

    public String getGender() {
        return gender;
    }

    public void setHeight (float number) {
        edit = prefs.edit();
        this.height = number;
        edit.putFloat("height", height);
        edit.apply();
    }

    /**
     * Only the exact unit "in" is converted. For example, 70 becomes 177.8; any other unit string
     * returns the stored value.
     */
    public float getStandardHeight() {
        if ("in".equals(getHeightUnits()))
            return (float) (height * 2.54);

        return height;
    }

    public float getHeight() {
        return height;
    }

    public void setHeightUnits (String units) {
        edit = prefs.edit();
        this.heightUnits = units;
        edit.putString("heightUnits", heightUnits);
        edit.apply();
    }

    public String getHeightUnits() {
        return heightUnits;
    }

    /**
     * Only the exact unit "lb" is converted. For example, 150 becomes about 68.04; any other unit
     * returns the stored weight.
     */
    public float getStandardWeight() {
        if ("lb".equals(getWeightUnits()))
            return  (float) (weight * 0.453592);
        else
            return weight;
    }

    public float getWeight() {
        return weight;
    }

    public void setWeight (float number) {
        edit = prefs.edit();
        this.weight = number;
        edit.putFloat("weight", weight);
        edit.apply();
    }

    public void setWeightUnits (String units) {
        edit = prefs.edit();
        this.weightUnits = units;
        edit.putString("weightUnits", weightUnits);
        edit.apply();
    }

    public String getWeightUnits() {
        return weightUnits;
    }

    public void setNotes (String notes) {
        edit = prefs.edit();
        this.notes = notes;
        edit.putString("notes", notes);
        edit.apply();
    }

    public String getNotes() {
        return notes;
    }
}
