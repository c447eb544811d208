package com.lanravik.crbt2.dbModels;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.lanravik.crbt2.models.CharityTo;

/**
 * ActiveAndroid row of a charity; imagePath is set once its picture is downloaded.
 */
@Table(name = "Charities")
public class TblCharity extends Model {

    @Column(name = "charityID")
    private int charityID;
    @Column(name = "pictureUrl")
    private String pictureUrl;
    @Column(name = "url")
    private String url;
    @Column(name = "imagePath")
    private String imagePath;
    /**
     * Charities marked first are listed before the others.
     */
    @Column(name = "first")
    private boolean first;

    public int getCharityID() {
        return charityID;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public String getUrl() {
        return url;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    /**
     * Copies the server fields; imagePath is left as it is.
     */
    public void fromGson(CharityTo charity) {
        this.charityID = charity.getId();
        this.pictureUrl = charity.getPictureUrl();
        this.url = charity.getUrl();
        this.first = charity.isFirst();
    }
}
