/*
 * Holds one canteen food or goods entry as strings, plus a cart count that starts at 0 and is
 * raised and lowered by the list adapter. It implements Parcelable by writing all ten fields in a
 * fixed order and reading them back in the same order, so the count travels with each item.
 */
package com.example.netvmeet.material.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One food or goods entry of the canteen lists, with the count chosen in the cart.
 * Parcelable, so the cart list can be handed to MaterialCommitActivity.
 */
public class FoodDataObj implements Parcelable {
    private String name;
    private String type;
    private String mealType;
    private String price;
    private String id;
    private String imagePath;
    // "1" when the current user has liked the food, else ""
    private String isSelected;
    private String inventory;
    private String unit;
    /**
     * Not set by the constructor: new objects start at 0, and only setCount changes it.
     */
    private int count;

    public FoodDataObj(String name, String type, String mealType, String price, String id,
                       String imagePath, String isSelected, String inventory, String unit) {
        this.name = name;
        this.type = type;
        this.mealType = mealType;
        this.price = price;
        this.id = id;
        this.imagePath = imagePath;
        this.isSelected = isSelected;
        this.inventory = inventory;
        this.unit = unit;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; moving or adding a field on one
     * side alone would shift every later value.
     */
    protected FoodDataObj(Parcel in) {
        name = in.readString();
        type = in.readString();
        mealType = in.readString();
        price = in.readString();
        id = in.readString();
        imagePath = in.readString();
        isSelected = in.readString();
        inventory = in.readString();
        unit = in.readString();
        count = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(type);
        dest.writeString(mealType);
        dest.writeString(price);
        dest.writeString(id);
        dest.writeString(imagePath);
        dest.writeString(isSelected);
        dest.writeString(inventory);
        dest.writeString(unit);
        dest.writeInt(count);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    /**
     * Required by Parcelable: the framework calls it to rebuild single objects and arrays when the
     * parcel is read.
     */
    public static final Creator<FoodDataObj> CREATOR = new Creator<FoodDataObj>() {
        @Override
        public FoodDataObj createFromParcel(Parcel in) {
            return new FoodDataObj(in);
        }

        @Override
        public FoodDataObj[] newArray(int size) {
            return new FoodDataObj[size];
        }
    };

    public String getName() {
        return name;
    }

    public String getMealType() {
        return mealType;
    }

    public String getId() {
        return id;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(String isSelected) {
        this.isSelected = isSelected;
    }

    public String getInventory() {
        return inventory;
    }

    public String getUnit() {
        return unit;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
