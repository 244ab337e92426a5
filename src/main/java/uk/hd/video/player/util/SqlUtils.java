package uk.hd.video.player.util;

import android.database.DatabaseUtils;

public class SqlUtils {

    /** Returns the value as a quoted SQL string literal, its single quotes doubled. */
    public static String escapeSql(String value) {
        return DatabaseUtils.sqlEscapeString(value);
    }
}
