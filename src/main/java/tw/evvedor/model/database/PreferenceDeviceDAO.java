/*
 * Room data-access interface for PreferenceDevice rows: reads all rows or one by uuid, inserts
 * rows (replacing any row with the same uuid) and updates existing rows matched by primary key.
 */
package tw.evvedor.model.database;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface PreferenceDeviceDAO {
    @Query("SELECT * FROM PreferenceDevice")
    List<PreferenceDevice> getAll();

    @Query("SELECT * FROM PreferenceDevice WHERE uuid = :uuid")
    PreferenceDevice getDevice(String uuid);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertDevices(PreferenceDevice... preferenceDevice);

    @Update
    void updateDevices(PreferenceDevice... preferenceDevice);
}
