/*
 * Holds one alarm record, stored in the database with its date as primary key and shown by the
 * alarm list. The selection flag is screen-only state: it is excluded from stored columns and from
 * equals and hashCode, so toggling it never changes equality or the hash.
 */
package org.linphone.alarmsgallary;

import com.github.andreyrage.leftdb.annotation.ColumnIgnore;
import com.github.andreyrage.leftdb.annotation.ColumnPrimaryKey;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AlarmEntity {
    @ColumnIgnore
    private boolean isSelected = false;

    /**
     * Epoch milliseconds; also the key the adapter uses to find, replace and delete records.
     */
    @ColumnPrimaryKey
    private long date;
    private String id;
    private int type;
    private String zone;

    public AlarmEntity() {
    }

    public AlarmEntity(long date, String id, String zone, int type) {
        this.date = date;
        this.id = id;
        this.zone = zone;
        this.type = type;
    }

    public long getDate() {
        return this.date;
    }

    public String getId() {
        return id;
    }

    public String getZone() {
        return zone;
    }

    public int getType() {
        return this.type;
    }

    /**
     * A new formatter is built on each call and uses the device's default time zone and locale.
     */
    public String getStringDate() {
        SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy HH:mm");
        Date currentDate = new Date(this.date);
        return formatter.format(currentDate);
    }

    public boolean isSelected() {
        return this.isSelected;
    }

    public void setSelected(boolean selected) {
        this.isSelected = selected;
    }

    @Override
    public String toString() {
        return "AlarmEntity{" +
                "isSelected=" + isSelected +
                ", id='" + id + '\'' +
                ", zone=" + zone +
                ", date='" + date + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AlarmEntity entity = (AlarmEntity) o;

        if (this.date != entity.date) return false;
        if (this.type != entity.type) return false;
        if (this.id != null ? !this.id.equals(entity.id) : entity.id != null) return false;
        return this.zone != null ? this.zone.equals(entity.zone) : entity.zone == null;
    }

    @Override
    public int hashCode() {
        // Folds the high 32 bits of date into the low ones, for example 0x1_00000002 gives 2 ^ 1 =
        // 3, then mixes in id, zone and type with multiplier 31; null strings count as 0.
        int result = (int) (this.date ^ (this.date >>> 32));
        result = 31 * result + (this.id != null ? this.id.hashCode() : 0);
        result = 31 * result + (this.zone != null ? this.zone.hashCode() : 0);
        result = 31 * result + this.type;
        return result;
    }
}
