/*
 * Stands in for the maker's cloud backup converters (libxmlsqlconvert, here in libstream-jni):
 * ActivityCloudUpDn.DBToIni/IniToDB/XMLtoSQL and ActivityCloudLogin.SQLtoXML/XMLtoSQL.
 * Export writes every table of the device database (DBApi's AlarmList, CamList, FavoriteList,
 * FavoriteContent; or the 1.0 tables of an old file) with all columns of every row; import replaces
 * the rows of each table the file names, keeping row ids. A database file with no tables gets
 * DBApi's full current schema first (user_version 2). All return 0 on success, -1 on failure.
 *
 * INI (DBToIni/IniToDB): "[Backup]" holds UniqueID=; "[Table]" names a table; each "[Table.n]" is one
 * row of Column=value lines. A NULL column has no line. In values '\' is "\\" and '<' and bytes
 * below 0x20 are "\xHH", so the file never holds the XML-1.0 marker the restore tests for.
 * XML (SQLtoXML/XMLtoSQL): <?xml version="1.0" encoding="UTF-8" ?><database><table name="T"><row>
 * <column name="C">value</column>...</row></table></database>; a NULL column has no element;
 * & < > " are entities, bytes below 0x20 are "&#N;" (N decimal, one byte).
 */
#include <jni.h>
#include <sqlite3.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#include "hexdigit.h"

/* DBApi.DatabaseHelper.onCreate with DBApi's current columns, and its version 2. */
static const char dbc_schema[] =
    "create table AlarmList(ID INTEGER PRIMARY KEY AUTOINCREMENT,TypeName TEXT,Date TEXT,Time TEXT,"
    "CamURL TEXT,CamPort INTEGER,VideoURL TEXT,DeviceType INTEGER,Channel INTEGER,MacAddress TEXT,"
    "AlarmReadFlag INTEGER,AISnapURL TEXT,AIEvent TEXT);"
    "create table CamList(ID INTEGER PRIMARY KEY AUTOINCREMENT,CameraName TEXT DEFAULT '' NOT NULL,"
    "URL TEXT DEFAULT '' NOT NULL,UserName TEXT DEFAULT '' NOT NULL,PassWord TEXT DEFAULT '' NOT NULL,"
    "DeviceType TEXT DEFAULT '' NOT NULL,CamVideoPort TEXT DEFAULT '' NOT NULL,"
    "CamDeviceName TEXT DEFAULT '' NOT NULL,CamDeviceType TEXT DEFAULT '' NOT NULL,"
    "SysFeature TEXT DEFAULT '' NOT NULL,CamVersion TEXT DEFAULT '' NOT NULL,"
    "MacAddress TEXT DEFAULT '' NOT NULL,Port INTEGER DEFAULT 80 NOT NULL,DVRStream INTEGER DEFAULT 0 NOT NULL,"
    "EnableMotion INTEGER DEFAULT (NULL),MotionMode INTEGER DEFAULT 0 NOT NULL,PtzMode INTEGER DEFAULT 0 NOT NULL,"
    "PanoramicMode INTEGER DEFAULT 0 NOT NULL,FatherID INTEGER DEFAULT 0 NOT NULL,"
    "OnvifPort INTEGER DEFAULT 80 NOT NULL,szSSD TEXT DEFAULT '' NOT NULL,szSSD2 TEXT DEFAULT '' NOT NULL,"
    "szProtocol TEXT DEFAULT '' NOT NULL,IsSDCardRec INTEGER DEFAULT 0 NOT NULL,"
    "AudioType INTEGER DEFAULT 0 NOT NULL,DigitalOutputType INTEGER DEFAULT 0 NOT NULL,"
    "RTSPMode INTEGER DEFAULT 0 NOT NULL,StreamProfile INTEGER DEFAULT 0 NOT NULL,"
    "StreamProfile2 INTEGER DEFAULT 0 NOT NULL,VideoWidth INTEGER DEFAULT 0 NOT NULL,"
    "VideoHeight INTEGER DEFAULT 0 NOT NULL,VideoFPS INTEGER DEFAULT 0 NOT NULL,"
    "VideoWidth2 INTEGER DEFAULT 0 NOT NULL,VideoHeight2 INTEGER DEFAULT 0 NOT NULL,"
    "VideoFPS2 INTEGER DEFAULT 0 NOT NULL,RecStartTime TEXT DEFAULT '' NOT NULL,"
    "RecEndTime TEXT DEFAULT '' NOT NULL,CheckTime TEXT DEFAULT '' NOT NULL,"
    "PNS2Flag INTEGER DEFAULT 0 NOT NULL,P2P2Flag INTEGER DEFAULT 0 NOT NULL,AIFlag INTEGER DEFAULT 0 NOT NULL);"
    "create table FavoriteList(ID INTEGER PRIMARY KEY AUTOINCREMENT,FavoriteName TEXT,FavoriteCamNumber INTEGER,"
    "FavoriteType INTEGER DEFAULT 0 NOT NULL,SequenceID INTEGER);"
    "create table FavoriteContent(ID INTEGER PRIMARY KEY AUTOINCREMENT,CamID INTEGER,FavoriteID INTEGER,"
    "SequenceID INTEGER);"
    "PRAGMA user_version = 2;";

static void dbc_escape(FILE *f, const unsigned char *v, int n, int xml)
{
    int i;
    for (i = 0; i < n; i++) {
        unsigned char c = v[i];
        if (xml && c == '&')
            fputs("&amp;", f);
        else if (xml && c == '<')
            fputs("&lt;", f);
        else if (xml && c == '>')
            fputs("&gt;", f);
        else if (xml && c == '"')
            fputs("&quot;", f);
        else if (xml && c < 0x20)
            fprintf(f, "&#%d;", c);
        else if (!xml && c == '\\')
            fputs("\\\\", f);
        else if (!xml && (c == '<' || c < 0x20))
            fprintf(f, "\\x%02x", c);
        else
            fputc(c, f);
    }
}

/* Writes every table of db_path to out_path; unique_id goes into the INI's [Backup] section. */
static int dbc_export(const char *db_path, const char *out_path, const char *unique_id, int xml)
{
    sqlite3 *db = NULL;
    sqlite3_stmt *tables = NULL, *rows = NULL;
    FILE *f = NULL;
    int rc = SQLITE_ERROR, col;
    if (sqlite3_open_v2(db_path, &db, SQLITE_OPEN_READONLY, NULL) != SQLITE_OK
            || sqlite3_prepare_v2(db, "SELECT name FROM sqlite_master WHERE type = 'table'"
                    " AND name NOT LIKE 'sqlite\\_%' ESCAPE '\\' AND name <> 'android_metadata'",
                    -1, &tables, NULL) != SQLITE_OK
            || (f = fopen(out_path, "w")) == NULL)
        goto out;
    if (xml) {
        fputs("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<database>\n", f);
    } else {
        fputs("[Backup]\nUniqueID=", f);
        dbc_escape(f, (const unsigned char *)unique_id, (int)strlen(unique_id), 0);
        fputs("\n", f);
    }
    while ((rc = sqlite3_step(tables)) == SQLITE_ROW) {
        const char *table = (const char *)sqlite3_column_text(tables, 0);
        char *sql = sqlite3_mprintf("SELECT * FROM \"%w\"", table);
        int n = 0;
        rc = sqlite3_prepare_v2(db, sql, -1, &rows, NULL);
        sqlite3_free(sql);
        if (rc != SQLITE_OK)
            goto out;
        if (xml) {
            fputs(" <table name=\"", f);
            dbc_escape(f, (const unsigned char *)table, (int)strlen(table), 1);
            fputs("\">\n", f);
        } else {
            fprintf(f, "[%s]\n", table);
        }
        while ((rc = sqlite3_step(rows)) == SQLITE_ROW) {
            if (xml)
                fputs("  <row>\n", f);
            else
                fprintf(f, "[%s.%d]\n", table, ++n);
            for (col = 0; col < sqlite3_column_count(rows); col++) {
                const char *name = sqlite3_column_name(rows, col);
                const unsigned char *value = sqlite3_column_text(rows, col);
                if (value == NULL)
                    continue;
                if (xml) {
                    fputs("   <column name=\"", f);
                    dbc_escape(f, (const unsigned char *)name, (int)strlen(name), 1);
                    fputs("\">", f);
                } else {
                    fprintf(f, "%s=", name);
                }
                dbc_escape(f, value, sqlite3_column_bytes(rows, col), xml);
                fputs(xml ? "</column>\n" : "\n", f);
            }
            if (xml)
                fputs("  </row>\n", f);
        }
        sqlite3_finalize(rows);
        rows = NULL;
        if (rc != SQLITE_DONE)
            goto out;
        if (xml)
            fputs(" </table>\n", f);
    }
    if (xml)
        fputs("</database>\n", f);
out:
    sqlite3_finalize(rows);
    sqlite3_finalize(tables);
    sqlite3_close(db);
    if (f != NULL && fclose(f) != 0)
        rc = SQLITE_ERROR;
    return rc == SQLITE_DONE ? 0 : -1;
}

#define DBC_MAX_COLUMNS 128

/* The import target: the table being read and its open row, names and values pointing into the file's text. */
typedef struct {
    sqlite3 *db;
    const char *table;
    int in_row;
    int columns;
    const char *names[DBC_MAX_COLUMNS];
    const char *values[DBC_MAX_COLUMNS];
    int lengths[DBC_MAX_COLUMNS];
} dbc_loader;

static int dbc_table(dbc_loader *ld, const char *table)
{
    char *sql = sqlite3_mprintf("DELETE FROM \"%w\"", table);
    int rc = sqlite3_exec(ld->db, sql, NULL, NULL, NULL);
    sqlite3_free(sql);
    ld->table = table;
    return rc == SQLITE_OK ? 0 : -1;
}

static int dbc_column(dbc_loader *ld, const char *name, const char *value, int length)
{
    if (!ld->in_row || ld->columns == DBC_MAX_COLUMNS)
        return -1;
    ld->names[ld->columns] = name;
    ld->values[ld->columns] = value;
    ld->lengths[ld->columns++] = length;
    return 0;
}

/* Inserts the row read so far, if any, with bound values. */
static int dbc_row(dbc_loader *ld)
{
    sqlite3_stmt *insert = NULL;
    char *sql;
    int i, rc;
    if (!ld->in_row)
        return 0;
    if (ld->columns == 0) {
        sql = sqlite3_mprintf("INSERT INTO \"%w\" DEFAULT VALUES", ld->table);
    } else {
        sql = sqlite3_mprintf("INSERT INTO \"%w\"(\"%w\"", ld->table, ld->names[0]);
        for (i = 1; i < ld->columns; i++)
            sql = sqlite3_mprintf("%z,\"%w\"", sql, ld->names[i]);
        sql = sqlite3_mprintf("%z) VALUES(?", sql);
        for (i = 1; i < ld->columns; i++)
            sql = sqlite3_mprintf("%z,?", sql);
        sql = sqlite3_mprintf("%z)", sql);
    }
    rc = sqlite3_prepare_v2(ld->db, sql, -1, &insert, NULL);
    sqlite3_free(sql);
    for (i = 0; rc == SQLITE_OK && i < ld->columns; i++)
        rc = sqlite3_bind_text(insert, i + 1, ld->values[i], ld->lengths[i], SQLITE_STATIC);
    if (rc == SQLITE_OK)
        rc = sqlite3_step(insert);
    sqlite3_finalize(insert);
    ld->in_row = 0;
    ld->columns = 0;
    return rc == SQLITE_DONE ? 0 : -1;
}

/* Undoes the INI escapes in place; returns the length. */
static int dbc_ini_unescape(char *v)
{
    char *start = v, *out = v;
    while (*v) {
        if (v[0] == '\\' && v[1] == '\\') {
            *out++ = '\\';
            v += 2;
        } else if (v[0] == '\\' && v[1] == 'x' && hex_digit(v[2]) >= 0 && hex_digit(v[3]) >= 0) {
            *out++ = (char)(hex_digit(v[2]) << 4 | hex_digit(v[3]));
            v += 4;
        } else {
            *out++ = *v++;
        }
    }
    *out = 0;
    return (int)(out - start);
}

/* Undoes the XML entities of v[0..n) in place; returns the new length. */
static int dbc_xml_unescape(char *v, int n)
{
    static const char *names[] = {"&amp;", "&lt;", "&gt;", "&quot;", "&apos;"};
    static const char chars[] = "&<>\"'";
    char *start = v, *out = v, *end = v + n;
    int i;
    while (v < end) {
        for (i = 0; i < 5 && strncmp(v, names[i], strlen(names[i])) != 0; i++)
            ;
        if (i < 5) {
            *out++ = chars[i];
            v += strlen(names[i]);
        } else if (v[0] == '&' && v[1] == '#') {
            *out++ = (char)strtol(v + 2, &v, 10);
            if (*v == ';')
                v++;
        } else {
            *out++ = *v++;
        }
    }
    return (int)(out - start);
}

static int dbc_read_ini(dbc_loader *ld, char *text)
{
    char *line, *next;
    for (line = text; line != NULL; line = next) {
        char *eol = strchr(line, '\n'), *mark;
        next = eol == NULL ? NULL : eol + 1;
        if (eol != NULL)
            *eol = 0;
        if (eol != NULL && eol > line && eol[-1] == '\r')
            eol[-1] = 0;
        if (line[0] == '[') {
            if (dbc_row(ld) != 0 || (mark = strchr(line, ']')) == NULL)
                return -1;
            *mark = 0;
            mark = strrchr(line + 1, '.');
            if (mark != NULL) {
                *mark = 0;
                ld->table = line + 1;
                ld->in_row = 1;
            } else if (strcmp(line + 1, "Backup") != 0 && dbc_table(ld, line + 1) != 0) {
                return -1;
            }
        } else if (ld->in_row && line[0] != 0) {
            if ((mark = strchr(line, '=')) == NULL)
                return -1;
            *mark = 0;
            if (dbc_column(ld, line, mark + 1, dbc_ini_unescape(mark + 1)) != 0)
                return -1;
        }
    }
    return dbc_row(ld);
}

/* The value of the tag's name="..." attribute, unescaped in place, or NULL. */
static char *dbc_xml_name(char *tag, char *tag_end)
{
    char *v = strstr(tag, "name=\""), *q;
    if (v == NULL || v > tag_end || (q = strchr(v + 6, '"')) == NULL || q > tag_end)
        return NULL;
    v += 6;
    v[dbc_xml_unescape(v, (int)(q - v))] = 0;
    return v;
}

static int dbc_read_xml(dbc_loader *ld, char *text)
{
    char *p = text;
    while ((p = strchr(p, '<')) != NULL) {
        char *end = strchr(p, '>'), *name;
        if (end == NULL)
            return -1;
        if (strncmp(p, "<table", 6) == 0) {
            *end = 0;
            if ((name = dbc_xml_name(p, end)) == NULL || dbc_table(ld, name) != 0)
                return -1;
        } else if (strncmp(p, "<row", 4) == 0) {
            if (ld->table == NULL)
                return -1;
            ld->in_row = 1;
        } else if (strncmp(p, "</row", 5) == 0) {
            if (dbc_row(ld) != 0)
                return -1;
        } else if (strncmp(p, "<column", 7) == 0) {
            char *value = end + 1, *close = strchr(value, '<');
            *end = 0;
            if (close == NULL || strncmp(close, "</column>", 9) != 0 || (name = dbc_xml_name(p, end)) == NULL)
                return -1;
            *close = 0;
            if (dbc_column(ld, name, value, dbc_xml_unescape(value, (int)(close - value))) != 0)
                return -1;
            end = close + 8;
        }
        p = end + 1;
    }
    return 0;
}

/* Replaces the rows of db_path's tables with those of the file in_path (INI or XML). */
static int dbc_import(const char *in_path, const char *db_path, int xml)
{
    dbc_loader ld = {0};
    sqlite3_stmt *count = NULL;
    FILE *f = fopen(in_path, "rb");
    char *text = NULL;
    long size;
    int rc = -1;
    if (f == NULL)
        return -1;
    if (fseek(f, 0, SEEK_END) == 0 && (size = ftell(f)) >= 0 && fseek(f, 0, SEEK_SET) == 0
            && (text = malloc((size_t)size + 1)) != NULL && fread(text, 1, (size_t)size, f) == (size_t)size) {
        text[size] = 0;
        rc = 0;
    }
    fclose(f);
    if (rc != 0 || sqlite3_open(db_path, &ld.db) != SQLITE_OK
            || sqlite3_exec(ld.db, "BEGIN", NULL, NULL, NULL) != SQLITE_OK
            || sqlite3_prepare_v2(ld.db, "SELECT count(*) FROM sqlite_master WHERE type = 'table'", -1, &count, NULL)
                    != SQLITE_OK
            || sqlite3_step(count) != SQLITE_ROW
            || (sqlite3_column_int(count, 0) == 0 && sqlite3_exec(ld.db, dbc_schema, NULL, NULL, NULL) != SQLITE_OK))
        rc = -1;
    sqlite3_finalize(count);
    if (rc == 0)
        rc = xml ? dbc_read_xml(&ld, text) : dbc_read_ini(&ld, text);
    if (rc == 0 && sqlite3_exec(ld.db, "COMMIT", NULL, NULL, NULL) != SQLITE_OK)
        rc = -1;
    if (rc != 0)
        sqlite3_exec(ld.db, "ROLLBACK", NULL, NULL, NULL);
    sqlite3_close(ld.db);
    free(text);
    return rc;
}

static int dbc_call(JNIEnv *env, jstring from, jstring to, jstring unique_id, int export, int xml)
{
    const char *a, *b, *id;
    int rc;
    if (from == NULL || to == NULL)
        return -1;
    a = (*env)->GetStringUTFChars(env, from, NULL);
    b = (*env)->GetStringUTFChars(env, to, NULL);
    id = unique_id == NULL ? "" : (*env)->GetStringUTFChars(env, unique_id, NULL);
    rc = export ? dbc_export(a, b, id, xml) : dbc_import(a, b, xml);
    (*env)->ReleaseStringUTFChars(env, from, a);
    (*env)->ReleaseStringUTFChars(env, to, b);
    if (unique_id != NULL)
        (*env)->ReleaseStringUTFChars(env, unique_id, id);
    return rc;
}

/* DBToIni(database, ini file, unique id of the phone) */
JNIEXPORT jint JNICALL Java_com_welvovio_SystemSetCloud_ActivityCloudUpDn_DBToIni(JNIEnv *env, jobject thiz,
        jstring db, jstring ini, jstring unique_id)
{
    return dbc_call(env, db, ini, unique_id, 1, 0);
}

/* IniToDB(ini file, database) */
JNIEXPORT jint JNICALL Java_com_welvovio_SystemSetCloud_ActivityCloudUpDn_IniToDB(JNIEnv *env, jobject thiz,
        jstring ini, jstring db)
{
    return dbc_call(env, ini, db, NULL, 0, 0);
}

/* XMLtoSQL(xml file, database) */
JNIEXPORT jint JNICALL Java_com_welvovio_SystemSetCloud_ActivityCloudUpDn_XMLtoSQL(JNIEnv *env, jobject thiz,
        jstring xml, jstring db)
{
    return dbc_call(env, xml, db, NULL, 0, 1);
}

/* SQLtoXML(database, xml file) */
JNIEXPORT jint JNICALL Java_com_welvovio_H264_ActivityCloudLogin_SQLtoXML(JNIEnv *env, jobject thiz,
        jstring db, jstring xml)
{
    return dbc_call(env, db, xml, NULL, 1, 1);
}

/* XMLtoSQL(xml file, database) */
JNIEXPORT jint JNICALL Java_com_welvovio_H264_ActivityCloudLogin_XMLtoSQL(JNIEnv *env, jobject thiz,
        jstring xml, jstring db)
{
    return dbc_call(env, xml, db, NULL, 0, 1);
}
