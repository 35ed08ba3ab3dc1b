/*
 * Caches server JSON responses in a local SQLite database and turns them back into model objects
 * for the screens. One static helper instance, made by init, is shared by every static method, so
 * init must run before any other call or the first use of self throws a NullPointerException. Most
 * methods first run CREATE TABLE IF NOT EXISTS for the tables they touch, so tables appear lazily
 * on first use rather than in onCreate. Save methods usually delete the rows they own, either the
 * whole table or a slice keyed by an id or type, and then insert one row per JSON element, mostly
 * as optString text. Read methods map columns back into typed fields through Cursor getters,
 * relying on SQLite type affinity to convert the stored text. A few methods only convert JSON into
 * objects and never touch the database.
 */
package cn.dorrivex.wst.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.dorrivex.wst.constant.OrderBy;
import cn.dorrivex.wst.constant.Type;
import cn.dorrivex.wst.dao.Account;
import cn.dorrivex.wst.dao.Address;
import cn.dorrivex.wst.dao.Area;
import cn.dorrivex.wst.dao.Banner;
import cn.dorrivex.wst.dao.Catalogue;
import cn.dorrivex.wst.dao.CataloguesLevelOne;
import cn.dorrivex.wst.dao.CataloguesLevelTwo;
import cn.dorrivex.wst.dao.ComplaintRecord;
import cn.dorrivex.wst.dao.Concern;
import cn.dorrivex.wst.dao.CustomerOrder;
import cn.dorrivex.wst.dao.ElectronisPurse;
import cn.dorrivex.wst.dao.Filter;
import cn.dorrivex.wst.dao.FilterEnum;
import cn.dorrivex.wst.dao.Goods;
import cn.dorrivex.wst.dao.GoodsDetails;
import cn.dorrivex.wst.dao.GoodsEvaluate;
import cn.dorrivex.wst.dao.GroupItems;
import cn.dorrivex.wst.dao.Groups;
import cn.dorrivex.wst.dao.Integral;
import cn.dorrivex.wst.dao.LevelThree;
import cn.dorrivex.wst.dao.Market;
import cn.dorrivex.wst.dao.MarketDetails;
import cn.dorrivex.wst.dao.ModuleGoods;
import cn.dorrivex.wst.dao.Nearby;
import cn.dorrivex.wst.dao.OrderGoods;
import cn.dorrivex.wst.dao.OrdersComment;
import cn.dorrivex.wst.dao.OverseasGoodsDetails;
import cn.dorrivex.wst.dao.RecommendRecord;
import cn.dorrivex.wst.dao.RecordsConsumption;
import cn.dorrivex.wst.dao.ReturnedGoods;
import cn.dorrivex.wst.dao.SeriesPrice;
import cn.dorrivex.wst.dao.Shop;
import cn.dorrivex.wst.dao.ShopDetail;
import cn.dorrivex.wst.dao.ShoppingCart;
import cn.dorrivex.wst.dao.WSBRecords;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 数据库帮助类
 */
public class DBHelper extends SQLiteOpenHelper {

    /**
     * Passed to SQLiteOpenHelper; when an installed database carries a lower number, onUpgrade
     * runs on the next open and drops the tables it lists, which are then rebuilt with the lazy
     * schemas below.
     */
    public static final int VERSION = 9;

    /**
     * File name of the database, opened by SQLiteOpenHelper inside the app's private database
     * directory.
     */
    public static final String DB_NAME = "data.db";

    /**
     * The single shared helper. It stays null until init runs, and every static accessor
     * dereferences it directly.
     */
    private static DBHelper self = null;

    private Context context;

    /**
     * Private so that init is the only place an instance is made; the null cursor factory means
     * the platform's default cursors are used.
     */
    private DBHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
        this.context = context;
    }

    /**
     * Only the first call creates the helper; later calls, even with another Context, keep the
     * existing instance.
     */
    public static void init(Context context) {
        if (self == null)
            self = new DBHelper(context);
    }

    /**
     * Left empty on purpose: every accessor creates its own table with CREATE TABLE IF NOT EXISTS,
     * so a new database starts with no tables and gains each one on first use.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    /**
     * Ignores oldVersion and newVersion and always drops the same set of tables; their rows are
     * lost and the next accessor call recreates them with the current column lists. Tables not
     * named here keep both their data and their old columns.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // The exchange, return and order caches are discarded; they are refilled by their save
        // methods on the next sync.
        db.execSQL("DROP TABLE IF EXISTS ExchangeRecord");
        db.execSQL("DROP TABLE IF EXISTS ReturnRecord");
        db.execSQL("DROP TABLE IF EXISTS Orders");

        db.execSQL("DROP TABLE IF EXISTS GoodsDetails");
        db.execSQL("DROP TABLE IF EXISTS ShoppingCart");
        // SQLite table names are case-insensitive, so this names the same table as the line above
        // and finds nothing left to drop.
        db.execSQL("DROP TABLE IF EXISTS SHOPPING_CART");
        db.execSQL("DROP TABLE IF EXISTS Goods");
        db.execSQL("DROP TABLE IF EXISTS GlobalGoods");
    }

    /**
     * Runs one DDL statement on the writable database. Every caller passes IF NOT EXISTS, so
     * repeating it on each access is harmless. The first getWritableDatabase call is also what
     * opens the file and may trigger onUpgrade.
     */
    private static void createTable(String sql) {
        self.getWritableDatabase().execSQL(sql);
    }

    /**
     * Despite its name, runs any statement with bound arguments; callers use it for DELETE.
     * Android binds Integer and Long as integers, Boolean as 1 or 0, null as NULL and any other
     * object through its toString.
     */
    private static void deleteTable(String sql, Object... objects) {
        self.getWritableDatabase().execSQL(sql, objects);
    }

    /**
     * Reads column 0 of the first result row. The argument t is both the fallback and the type
     * selector: its runtime class picks the cursor getter, and when the query returns no row, or t
     * is null, or its class is not listed, t comes back unchanged. Example: get("SELECT count(*)
     * FROM Address", 0) boxes 0 as Integer, takes the getInt branch and returns the count.
     * Aggregates such as sum or min always produce one row, so over no data the NULL reads as 0
     * from the cursor and the fallback is not used.
     */
    @SuppressWarnings("unchecked")
    public static <T> T get(String sql, T t, String... selectionArgs) {
        SQLiteDatabase db = self.getReadableDatabase();

        // Selection arguments are bound as strings; SQLite column affinity decides how they
        // compare with numeric columns.
        Cursor cursor = db.rawQuery(sql, selectionArgs);
        // Only the first row is looked at; any further rows are ignored.
        if (cursor.moveToNext()) {
            if (t instanceof String) {
                t = (T) cursor.getString(0);
            } else if (t instanceof Short) {
                t = (T) Short.valueOf(cursor.getShort(0));
            } else if (t instanceof Byte[]) {
                t = (T) cursor.getBlob(0);
            } else if (t instanceof Integer) {
                t = (T) Integer.valueOf(cursor.getInt(0));
            } else if (t instanceof Long) {
                t = (T) Long.valueOf(cursor.getLong(0));
            } else if (t instanceof Float) {
                t = (T) Float.valueOf(cursor.getFloat(0));
            } else if (t instanceof Double) {
                t = (T) Double.valueOf(cursor.getDouble(0));
            } else if (t instanceof Boolean) {
                // Only an integer 1 maps to true; 0, NULL and non-numeric text all read as false.
                t = (T) Boolean.valueOf(cursor.getInt(0) == 1);
            }

        }
        // The cursor is closed before returning, so the result must be extracted first, as every
        // branch above does.
        cursor.close();
        return t;
    }

    /**
     * Keeps the Account table to a single row: clearAccount empties it first, so getAccount's
     * first row is always the latest login. The ids are given by the caller, and the remaining
     * fields come from the result with empty or zero defaults.
     */
    public static void saveAccount(String UserId, String UserName, JSONObject result) {
        clearAccount();
        SQLiteDatabase db = self.getWritableDatabase();
        // OrderNumber and ConcernNumber go in through optLong with a default of 0 but land in TEXT
        // columns; getAccount reads them back with getLong, which converts the digit text.
        db.execSQL("INSERT INTO Account ( UserId, UserType, UserName, Avatar, OrderNumber, ConcernNumber)" +
                        "VALUES(?,?,?,?,?,?);",
                new Object[]{UserId, result.optString("UserType", ""), UserName,
                        result.optString("Avatar", ""),
                        result.optLong("OrderNumber", 0), result.optLong("ConcernNumber", 0)});

    }

    /**
     * Returns null when no account row exists, for example after clearAccount, which callers can
     * treat as being signed out. Only the first row is read.
     */
    public static Account getAccount() {
        createTable("CREATE TABLE IF NOT EXISTS Account ( " +
                "UserId TEXT, " +
                "UserType int, " +
                "UserName TEXT, " +
                "Avatar TEXT, " +
                "OrderNumber TEXT, " +
                "ConcernNumber TEXT" +
                ");");
        Account account = null;
        SQLiteDatabase db = self.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM Account", null);
        if (cursor.moveToNext()) {
            // The object is created only when a row exists, which is what keeps the null result
            // meaningful.
            account = new Account();
            account.UserId = cursor.getString(cursor.getColumnIndex("UserId"));
            account.Avatar = cursor.getString(cursor.getColumnIndex("Avatar"));
            account.UserType = cursor.getInt(cursor.getColumnIndex("UserType"));
            account.UserName = cursor.getString(cursor.getColumnIndex("UserName"));
            account.OrderNumber = cursor.getLong(cursor.getColumnIndex("OrderNumber"));
            account.ConcernNumber = cursor.getLong(cursor.getColumnIndex("ConcernNumber"));
        }
        cursor.close();
        return account;
    }

    /**
     * Lists the cached children of one catalogue node, highest SortNo first. The ParentId column
     * has INTEGER affinity, so SQLite converts the bound text argument to a number before
     * comparing; "12" matches a stored 12.
     */
    public static List<Catalogue> getCatalogues(String parentId) {
        createTable("CREATE TABLE IF NOT EXISTS Catalogues ( " +
                "Id TEXT, " +
                "Name TEXT, " +
                "ParentId INTEGER, " +
                "Level INTEGER, " +
                "SortNo INTEGER, " +
                "First INTEGER, " +
                "Second INTEGER, " +
                "Third INTEGER, " +
                "Forth INTEGER, " +
                "Fifth INTEGER, " +
                "Comments TEXT, " +
                "Url TEXT, " +
                "Image TEXT " +
                ");");
        List<Catalogue> catalogues = new ArrayList<Catalogue>();
        SQLiteDatabase db = self.getReadableDatabase();
        // Columns are fetched by name below through getColumnIndex, so their order in this SELECT
        // does not matter.
        Cursor cursor = db.rawQuery("SELECT Fifth, Name, Comments, ParentId, Third, Url, Second, Image, SortNo, Level, " +
                "Id, Forth, First FROM Catalogues WHERE ParentId = ? ORDER BY SortNo DESC", new String[]{String.valueOf(parentId)});
        while (cursor.moveToNext()) {
            Catalogue catalogue = new Catalogue();
            // Id is declared TEXT but read with getLong, which parses the stored digit text; a
            // non-numeric id would read as 0.
            catalogue.Id = cursor.getLong(cursor.getColumnIndex("Id"));
            catalogue.Url = cursor.getString(cursor.getColumnIndex("Url"));
            catalogue.Third = cursor.getInt(cursor.getColumnIndex("Third"));
            catalogue.Forth = cursor.getInt(cursor.getColumnIndex("Forth"));
            catalogue.Fifth = cursor.getInt(cursor.getColumnIndex("Fifth"));
            catalogue.Level = cursor.getInt(cursor.getColumnIndex("Level"));
            catalogue.First = cursor.getInt(cursor.getColumnIndex("First"));
            catalogue.Name = cursor.getString(cursor.getColumnIndex("Name"));
            catalogue.SortNo = cursor.getInt(cursor.getColumnIndex("SortNo"));
            catalogue.Second = cursor.getInt(cursor.getColumnIndex("Second"));
            catalogue.Image = cursor.getString(cursor.getColumnIndex("Image"));
            catalogue.ParentId = cursor.getInt(cursor.getColumnIndex("ParentId"));
            catalogue.Comments = cursor.getString(cursor.getColumnIndex("Comments"));
            catalogues.add(catalogue);
        }
        cursor.close();
        return catalogues;
    }

    /**
     * Replaces the cached children of parentId with the given array. A null array returns before
     * the delete, so the previous children stay cached; an empty array clears them.
     */
    public static void saveCatalogues(JSONArray result, String parentId) {
        createTable("CREATE TABLE IF NOT EXISTS Catalogues ( " +
                "Id TEXT, " +
                "Name TEXT, " +
                "ParentId INTEGER, " +
                "Level INTEGER, " +
                "SortNo INTEGER, " +
                "First INTEGER, " +
                "Second INTEGER, " +
                "Third INTEGER, " +
                "Forth INTEGER, " +
                "Fifth INTEGER, " +
                "Comments TEXT, " +
                "Url TEXT, " +
                "Image TEXT " +
                ");");
        // Opening the writable database here rather than inside the loop reuses one handle for all
        // inserts; there is no transaction, so each insert commits on its own.
        SQLiteDatabase db = self.getWritableDatabase();
        if (result == null)
            return;

        // Deleting by ParentId keeps sibling branches intact; only the level being refreshed is
        // replaced.
        deleteTable("DELETE FROM Catalogues WHERE ParentId = ?", parentId);

        for (int i = 0; i < result.length(); i++) {
            JSONObject jsonObject = result.optJSONObject(i);
            // Every value is inserted as text from optString; columns with INTEGER affinity turn
            // numeric-looking text into integers, while empty strings from missing keys stay as
            // text.
            db.execSQL("INSERT INTO Catalogues ( Id, Name, ParentId, Level, SortNo, First , Second , Third , Forth , Fifth , " +
                            "Comments  , Url, Image )" +
                            "VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?);",
                    new Object[]{
                            jsonObject.optString("Id", ""), jsonObject.optString("Name", ""), jsonObject.optString("ParentId", ""),
                            jsonObject.optString("Level", ""), jsonObject.optString("SortNo", ""), jsonObject.optString("First", ""),
                            jsonObject.optString("Second", ""), jsonObject.optString("Third", ""), jsonObject.optString("Forth", ""),
                            jsonObject.optString("Fifth", ""), jsonObject.optString("Comments", ""), jsonObject.optString("Url", ""),
                            jsonObject.optString("Image", "")
                    });
        }

    }

    /**
     * Replaces the filter parameters of one catalogue and, for each parameter, the enum values it
     * refers to. The Filter delete runs before the null check, so a null array leaves the
     * catalogue with no filters.
     */
    public static void saveFilters(JSONArray result, String id) {

        createTable("CREATE TABLE IF NOT EXISTS Filter ( " +
                "catalogueId INTEGER, " +
                "ParaName TEXT, " +
                "EnumName TEXT " +
                ");");
        createTable("CREATE TABLE IF NOT EXISTS FilterEnum ( " +
                "EnumName TEXT, " +
                "EnumKey INTEGER, " +
                "EnumValue TEXT, " +
                "SortNo INTEGER" +
                ");");
        // Only this catalogue's filter rows are removed; FilterEnum rows are shared by EnumName
        // and are replaced one name at a time inside the loop.
        deleteTable("DELETE FROM Filter WHERE catalogueId = ?", id);
        SQLiteDatabase db = self.getWritableDatabase();

        if (result == null)
            return;
        for (int i = 0; i < result.length(); i++) {
            JSONObject object = result.optJSONObject(i);
            db.execSQL("INSERT INTO Filter ( catalogueId, ParaName, EnumName ) VALUES (?,?,?);",
                    new Object[]{id, object.optString("ParaName", ""), object.optString("EnumName", "")});
            // 重新保存枚举值
            deleteTable("DELETE FROM FilterEnum WHERE EnumName = ?", object.optString("EnumName", ""));
            // Each parameter's KeyValueList becomes one FilterEnum row per entry.
            JSONArray array = object.optJSONArray("KeyValueList");
            for (int j = 0; j < array.length(); j++) {
                JSONObject keyValue = array.optJSONObject(j);
                // The inserted EnumName comes from each key/value entry, whereas the delete above
                // is keyed by the parameter's EnumName, so the server must repeat the same name in
                // every entry for the two to line up.
                db.execSQL("INSERT INTO FilterEnum ( EnumName, EnumKey, EnumValue, SortNo)VALUES(?,?,?,?);",
                        new Object[]{
                                keyValue.optString("EnumName", ""), keyValue.optString("EnumKey", ""),
                                keyValue.optString("EnumValue", ""), keyValue.optString("SortNo", "")
                        });
            }
        }
    }

    /**
     * Returns the stored parameters for one catalogue, each with KeyValue set to 0, since the
     * table keeps no selection of its own.
     */
    public static List<Filter> getFilters(String catalogueId) {
        createTable("CREATE TABLE IF NOT EXISTS Filter ( " +
                "catalogueId INTEGER, " +
                "ParaName TEXT, " +
                "EnumName TEXT " +
                ");");
        SQLiteDatabase db = self.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT catalogueId,ParaName,EnumName FROM Filter WHERE catalogueId = ?",
                new String[]{String.valueOf(catalogueId)});
        List<Filter> filters = new ArrayList<Filter>();
        while (cursor.moveToNext()) {
            Filter filter = new Filter();
            filter.catalogueId = cursor.getLong(cursor.getColumnIndex("catalogueId"));
            filter.ParaName = cursor.getString(cursor.getColumnIndex("ParaName"));
            filter.EnumName = cursor.getString(cursor.getColumnIndex("EnumName"));
            // Each filter starts at 0; any choice made afterwards lives only in the returned
            // objects.
            filter.KeyValue = 0;
            filters.add(filter);
        }
        cursor.close();
        return filters;
    }

    /**
     * Returns every enum entry stored under one name. There is no ORDER BY even though SortNo is
     * read, so a caller that needs SortNo order has to sort the list itself.
     */
    public static List<FilterEnum> getFilterEnums(String enumName) {
        createTable("CREATE TABLE IF NOT EXISTS FilterEnum ( " +
                "EnumName TEXT, " +
                "EnumKey INTEGER, " +
                "EnumValue TEXT, " +
                "SortNo INTEGER" +
                ");");
        SQLiteDatabase db = self.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT  EnumName, EnumKey, EnumValue, SortNo FROM FilterEnum " +
                " WHERE EnumName = ?", new String[]{enumName});
        List<FilterEnum> filterEnums = new ArrayList<FilterEnum>();
        while (cursor.moveToNext()) {
            FilterEnum filterEnum = new FilterEnum();
            filterEnum.EnumName = cursor.getString(cursor.getColumnIndex("EnumName"));
            // EnumKey has INTEGER affinity, so the digit text stored by saveFilters comes back as
            // an int.
            filterEnum.EnumKey = cursor.getInt(cursor.getColumnIndex("EnumKey"));
            filterEnum.EnumValue = cursor.getString(cursor.getColumnIndex("EnumValue"));
            filterEnum.SortNo = cursor.getInt(cursor.getColumnIndex("SortNo"));
            filterEnums.add(filterEnum);
        }
        cursor.close();
        return filterEnums;
    }

    /**
     * Looks up the display text for one enum key and returns "" when the pair is absent. Example:
     * name "Color" with key 3 binds "3"; the INTEGER affinity of EnumKey turns it back into 3, so
     * it matches the stored value.
     */
    public static String getFilterEnumValue(String EnumName, int keyValue) {
        createTable("CREATE TABLE IF NOT EXISTS FilterEnum ( " +
                "EnumName TEXT, " +
                "EnumKey INTEGER, " +
                "EnumValue TEXT, " +
                "SortNo INTEGER" +
                ");");
        String sql = "SELECT EnumValue FROM FilterEnum WHERE EnumName = ? AND EnumKey = ?";
        // The "" fallback selects the String branch of get.
        return get(sql, "", EnumName, String.valueOf(keyValue));
    }

    /**
     * Replaces the cached goods of one catalogue. clearGoods both deletes the old rows and creates
     * the Goods table, which the inserts below rely on; a null array therefore leaves the
     * catalogue empty.
     */
    public static void saveGoods(JSONArray goods, String catalogueId) {
        clearGoods(catalogueId);
        SQLiteDatabase db = self.getWritableDatabase();
        if (goods == null)
            return;
        for (int i = 0; i < goods.length(); i++) {
            JSONObject object = goods.optJSONObject(i);
            System.out.println("object = " + object);
            // All twelve values are bound as text; the declared double and INTEGER columns convert
            // numeric strings, so ORDER BY in getGoodses sorts prices and volumes as numbers.
            String sql = "INSERT INTO Goods ( catalogueId, Url, DiscountPrice, Price, Image, Id, CollectionVolume, SalesVolume, GoodsName, " +
                    "PutOnSaleTime, MarketId, MarketName ) VALUES (?,?,?,?,?,?,?,?,?,?,?,?);";
            db.execSQL(sql, new Object[]{
                    catalogueId, object.optString("Url", ""), object.optString("DiscountPrice", ""), object.optString("Price", ""),
                    object.optString("Image", ""), object.optString("Id", ""), object.optString("CollectionVolume", ""),
                    object.optString("SalesVolume", ""), object.optString("GoodsName", ""), object.optString("PutOnSaleTime", ""),
                    object.optString("MarketId", ""), object.optString("MarketName", "")
            });
        }
    }

    /**
     * Reads one catalogue's goods in the order named by the OrderBy value. The column names are
     * fetched by name, so they must match the table's columns exactly.
     */
    public static ArrayList<Goods> getGoodses(String catalogueId, OrderBy orderBy) {
        createTable("CREATE TABLE IF NOT EXISTS Goods ( " +
                "catalogueId INTEGER , " +
                "Url TEXT, " +
                "DiscountPrice double, " +
                "Price double, " +
                "Image TEXT, " +
                "Id INTEGER, " +
                "CollectionVolume INTEGER, " +
                "SalesVolume INTEGER, " +
                "GoodsName TEXT, " +
                "PutOnSaleTime DateTime, " +
                "MarketId TEXT, MarketName TEXT" +
                ");");
        SQLiteDatabase db = self.getReadableDatabase();
        // ORDER BY cannot take a bound parameter, so the clause text from orderBy is formatted
        // into the SQL, while the catalogue id is still bound.
        Cursor cursor = db.rawQuery(String.format("SELECT catalogueId, Url, DiscountPrice, Price, Image, Id, CollectionVolume," +
                " SalesVolume, GoodsName, PutOnSaleTime, MarketId, MarketName FROM Goods " +
                " WHERE catalogueId = ? ORDER BY %s", orderBy.getOrderBy()), new String[]{String.valueOf(catalogueId)});

        ArrayList<Goods> goodses = new ArrayList<Goods>();
        while (cursor.moveToNext()) {
            Goods goods = new Goods();
            goods.Url = cursor.getString(cursor.getColumnIndex("Url"));
            // getFloat narrows the stored double to a float, so both prices carry float precision
            // in the model.
            goods.DiscountPrice = cursor.getFloat(cursor.getColumnIndex("DiscountPrice"));
            goods.Price = cursor.getFloat(cursor.getColumnIndex("Price"));
            goods.Image = cursor.getString(cursor.getColumnIndex("Image"));
            goods.Id = cursor.getLong(cursor.getColumnIndex("Id"));
            goods.CollectionVolume = cursor.getInt(cursor.getColumnIndex("CollectionVolume"));
            goods.SalesVolume = cursor.getInt(cursor.getColumnIndex("SalesVolume"));
            goods.GoodsName = cursor.getString(cursor.getColumnIndex("GoodsName"));
            goods.PutOnSaleTime = cursor.getString(cursor.getColumnIndex("PutOnSaleTime"));
            // MarketId is stored as TEXT and read with getInt, which works for digit strings and
            // gives 0 for anything else.
            goods.MarketId = cursor.getInt(cursor.getColumnIndex("MarketId"));
            goods.MarketName = cursor.getString(cursor.getColumnIndex("MarketName"));
            goodses.add(goods);
        }
        cursor.close();
        return goodses;
    }

    /**
     * Same query without the checkout filter: every cart line of the chosen region, selected or
     * not.
     */
    public static ArrayList<ShoppingCart> getShoppingCart(boolean isOverseas) {
        return getShoppingCart(isOverseas, false);
    }

    /**
     * Returns cart lines for one region with LastestPrice recomputed from quantity tiers. Selected
     * lines are grouped by GroupId and their quantities summed; a SeriesPrice tier whose range
     * holds that sum supplies the price for every line of the group, and lines with no matching
     * tier keep their stored LastestPrice. With calcMoney true only selected, in-stock lines are
     * returned.
     */
    public static ArrayList<ShoppingCart> getShoppingCart(boolean isOverseas, boolean calcMoney) {
        // SeriesPrice must exist before the join below, even when no product details have been
        // saved yet.
        createTable("CREATE TABLE IF NOT EXISTS SeriesPrice( " +
                "goodsId TEXT, " +
                "EndNumber INTEGER, " +
                "StartNumber INTEGER, " +
                "Price double " +
                ");");
        createTable("CREATE TABLE IF NOT EXISTS ShoppingCart ( " +
                "GoodsNumber TEXT, " +
                "GoodsCartId TEXT, " +
                "Id TEXT, " +
                "OverviewImage TEXT, " +
                "Price double, " +
                "IsSeries boolean, " +
                "LastestPrice double, " +
                "GroupId TEXT, " +
                "StockNumber TEXT, " +
                "GoodsName TEXT, " +
                "IsSupportPostPay TEXT, " +
                "Selected TEXT, " +
                "isOverseas TEXT, " +
                "SingleGoodsTax TEXT, " +
                "Freight TEXT, " +
                "shopName TEXT" +
                ");");

        ArrayList<ShoppingCart> goodses = new ArrayList<ShoppingCart>();
        SQLiteDatabase db = self.getReadableDatabase();
        // The inner subquery sums selected quantities per GroupId. Its bare GoodsCartId takes its
        // value from one row of the group, and that value is matched to SeriesPrice.goodsId,
        // because saveShoppingCart stores tiers under the cart line id. Example: two selected
        // lines of 3 and 4 units in group G sum to 7; a tier from 5 to 9 at 8.5 sets LastestPrice
        // to 8.5 on both lines. The region flag is written into the SQL as a literal 1 or 0,
        // matching how saveShoppingCart binds the Boolean.
        String sql = "SELECT GoodsNumber, GoodsCartId, Id, OverviewImage, ShoppingCart.Price, IsSeries, isOverseas, " +
                "SingleGoodsTax,Freight,shopName, " +
                "CASE WHEN PriceTable.Price > 0 THEN PriceTable.Price ELSE ShoppingCart.LastestPrice END AS LastestPrice," +
                " ShoppingCart.GroupId, StockNumber, GoodsName, IsSupportPostPay, Selected FROM ShoppingCart" +
                " LEFT JOIN ( SELECT Price, GroupId FROM SeriesPrice, ( " +
                "SELECT GoodsCartId, GroupId, sum(GoodsNumber) AS GoodsNumberSum" +
                " FROM ShoppingCart WHERE Selected = 1 GROUP BY GroupId ) AS ShoppingCart " +
                "WHERE GoodsCartId = goodsId AND GoodsNumberSum >= StartNumber AND GoodsNumberSum <= EndNumber ) " +
                "AS PriceTable ON PriceTable.GroupId = ShoppingCart.GroupId " +
                "WHERE isOverseas = " + (isOverseas ? 1 : 0) + (calcMoney ? " AND Selected = 1 AND StockNumber > 0 " : "");
        // No bound arguments are needed because the only variable parts are the literals built
        // above.
        Cursor cursor = db.rawQuery(sql, null);

        while (cursor.moveToNext()) {
            ShoppingCart goods = new ShoppingCart();
            goods.GoodsNumber = cursor.getLong(cursor.getColumnIndex("GoodsNumber"));
            goods.GoodsCartId = cursor.getLong(cursor.getColumnIndex("GoodsCartId"));
            goods.Id = cursor.getLong(cursor.getColumnIndex("Id"));
            goods.OverviewImage = cursor.getString(cursor.getColumnIndex("OverviewImage"));
            goods.Price = cursor.getDouble(cursor.getColumnIndex("Price"));
            // IsSeries was stored as the text "true" or "false", which the boolean column's
            // NUMERIC affinity leaves as text, so it is read as a string and parsed.
            goods.IsSeries = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("IsSeries")));
            goods.LastestPrice = cursor.getDouble(cursor.getColumnIndex("LastestPrice"));
            goods.GroupId = cursor.getString(cursor.getColumnIndex("GroupId"));
            goods.StockNumber = cursor.getLong(cursor.getColumnIndex("StockNumber"));
            goods.GoodsName = cursor.getString(cursor.getColumnIndex("GoodsName"));
            // saveShoppingCart and setGoodsSelected store Selected as 1 or 0, so getInt yields the
            // flag directly.
            goods.Selected = cursor.getInt(cursor.getColumnIndex("Selected")) == 1;
            goods.isOverseas = cursor.getInt(cursor.getColumnIndex("isOverseas")) == 1;
            goods.SingleGoodsTax = cursor.getDouble(cursor.getColumnIndex("SingleGoodsTax"));
            goods.Freight = cursor.getDouble(cursor.getColumnIndex("Freight"));
            goods.shopName = cursor.getString(cursor.getColumnIndex("shopName"));
            goodses.add(goods);
        }
        cursor.close();
        return goodses;
    }

    /**
     * Replaces the whole cart, both regions, with the server's list. Every line is inserted as
     * selected, so a fresh sync starts with all lines checked. Product fields come from the nested
     * GoodsInfo object; quantity, cart id and shopName come from the outer entry.
     */
    public static void saveShoppingCart(JSONArray result) {
        // clearShoppingCart also creates the table, which the inserts below depend on.
        clearShoppingCart();

        SQLiteDatabase db = self.getWritableDatabase();
        if (result == null)
            return;

        for (int i = 0; i < result.length(); i++) {
            JSONObject object = result.optJSONObject(i);
            JSONObject jsonObject = object.optJSONObject("GoodsInfo");
            // This id becomes the cart line key and also the key under which the line's price
            // tiers are saved.
            String goodsCartId = object.optString("GoodsCartId");
            db.execSQL("INSERT INTO ShoppingCart ( GoodsNumber, GoodsCartId, Id, OverviewImage, Price, IsSeries, LastestPrice, " +
                            "GroupId, StockNumber, GoodsName,IsSupportPostPay,Selected,isOverseas,Freight,SingleGoodsTax,shopName) " +
                            "VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);",
                    new Object[]{
                            object.optString("GoodsNumber", ""), goodsCartId, jsonObject.optString("Id", ""),
                            jsonObject.optString("OverviewImage", ""), jsonObject.optString("Price", ""),
                            jsonObject.optString("IsSeries", ""), jsonObject.optString("LastestPrice", ""),
                            jsonObject.optString("GroupId", ""), jsonObject.optString("StockNumber", ""),
                            jsonObject.optString("GoodsName", ""), jsonObject.optString("IsSupportPostPay", ""),
                            true, jsonObject.optBoolean("IsOverseas", false), jsonObject.optString("Freight", ""),
                            jsonObject.optString("SingleGoodsTax", ""), object.optString("shopName", "")
                    });

            // Tiers are stored under the cart id, not the product id, so getShoppingCart and
            // getShoppingCartPrice can join on GoodsCartId; this shares the SeriesPrice table with
            // product details, which key by goods id.
            saveSeriesPrice(goodsCartId, jsonObject.optJSONArray("SeriesPrice"));

        }
    }

    /**
     * 返回购物车中，选中的商品总价，根据最新系列价格和当前数量重新确认的
     *
     * @param isOverseas 如果为true，则计算国际商品，false则计算国内商品
     */
    public static double getShoppingCartPrice(boolean isOverseas) {
        // The table is created here because the aggregate query below would fail on a new database
        // before any cart sync.
        createTable("CREATE TABLE IF NOT EXISTS ShoppingCart ( " +
                "GoodsNumber TEXT, " +
                "GoodsCartId TEXT, " +
                "Id TEXT, " +
                "OverviewImage TEXT, " +
                "Price double, " +
                "IsSeries boolean, " +
                "LastestPrice double, " +
                "GroupId TEXT, " +
                "StockNumber TEXT, " +
                "GoodsName TEXT, " +
                "IsSupportPostPay TEXT, " +
                "Selected TEXT, " +
                "isOverseas TEXT, " +
                "SingleGoodsTax TEXT, " +
                "Freight TEXT, " +
                "shopName TEXT" +
                ");");
        // Multiplies each group's summed quantity by the tier price covering it and adds the
        // results. Groups with no covering tier contribute nothing, because this is an inner join.
        // Example: group A has 7 units at the 8.5 tier and group B has 3 units at the 10 tier,
        // giving 59.5 + 30 = 89.5. With no matches sum returns NULL, which reads as 0 through the
        // Double branch chosen by 0d.
        return get("SELECT" +
                        " sum(Price * GoodsNumberSum)" +
                        " FROM SeriesPrice, ( SELECT GoodsCartId, sum(GoodsNumber) AS GoodsNumberSum, isOverseas" +
                        " FROM ShoppingCart" +
                        " WHERE Selected = 1 AND StockNumber > 0" +
                        " GROUP BY GroupId ) AS ShoppingCart" +
                        " WHERE GoodsCartId = goodsId AND GoodsNumberSum >= StartNumber AND GoodsNumberSum <= EndNumber" +
                        " AND isOverseas = ?",
                0d,
                String.valueOf(isOverseas ? 1 : 0));
    }

    /**
     * Replaces the whole address book. The delete runs before the transaction starts, so it
     * commits on its own; the inserts are batched in one transaction, and an SQLException on one
     * row is swallowed so the remaining rows are still written. A null array leaves the table
     * empty.
     */
    public static void saveAddresses(JSONArray result) {
        createTable("CREATE TABLE IF NOT EXISTS Address ( " +
                "Id TEXT, " +
                "ReceiverName TEXT, " +
                "Email TEXT, " +
                "Telephone TEXT, " +
                "Mobile TEXT, " +
                "Province TEXT, " +
                "City TEXT, " +
                "County TEXT, " +
                "DetailedAddress TEXT, " +
                "AddressAliasName TEXT, " +
                "IsDefault TEXT " +
                ");");
        // Clearing first means addresses removed on the server also disappear locally.
        deleteTable("DELETE FROM Address");
        SQLiteDatabase db = self.getWritableDatabase();
        db.beginTransaction();
        if (result != null) {
            for (int i = 0; i < result.length(); i++) {
                JSONObject jsonObject = result.optJSONObject(i);
                try {
                    db.execSQL("INSERT INTO Address ( Id, ReceiverName, Email, Telephone, Mobile, Province, City, County, " +
                                    "DetailedAddress, AddressAliasName, IsDefault )" +
                                    "VALUES(?,?,?,?,?,?,?,?,?,?,?)",
                            new Object[]{
                                    jsonObject.optString("Id", ""), jsonObject.optString("ReceiverName", ""),
                                    jsonObject.optString("Email", ""), jsonObject.optString("Telephone", ""),
                                    jsonObject.optString("Mobile", ""), jsonObject.optString("Province", ""),
                                    jsonObject.optString("City", ""), jsonObject.optString("County", ""),
                                    jsonObject.optString("DetailedAddress", ""), jsonObject.optString("AddressAliasName").replaceAll("null", ""),
                                    jsonObject.optString("IsDefault", "")
                            });
                } catch (SQLException e) {
                }
            }
        }
        // Marks the batch as committed; endTransaction then writes the inserted rows in one go.
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Returns all cached addresses in table order. IsDefault is true only for the exact text
     * "true", as stored from the server's boolean.
     */
    public static ArrayList<Address> getAddresses() {
        createTable("CREATE TABLE IF NOT EXISTS Address ( " +
                "Id TEXT, " +
                "ReceiverName TEXT, " +
                "Email TEXT, " +
                "Telephone TEXT, " +
                "Mobile TEXT, " +
                "Province TEXT, " +
                "City TEXT, " +
                "County TEXT, " +
                "DetailedAddress TEXT, " +
                "AddressAliasName TEXT, " +
                "IsDefault TEXT " +
                ");");
        ArrayList<Address> addresses = new ArrayList<Address>();
        SQLiteDatabase db = self.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT Id, ReceiverName, Email, Telephone, Mobile, Province, City, County, " +
                "DetailedAddress, AddressAliasName, IsDefault FROM Address;", null);
        while (cursor.moveToNext()) {
            Address address = new Address();
            // The TEXT Id is parsed by getLong; ids are expected to be digit strings.
            address.Id = cursor.getLong(cursor.getColumnIndex("Id"));
            address.ReceiverName = cursor.getString(cursor.getColumnIndex("ReceiverName"));
            address.Email = cursor.getString(cursor.getColumnIndex("Email"));
            address.Telephone = cursor.getString(cursor.getColumnIndex("Telephone"));
            address.Mobile = cursor.getString(cursor.getColumnIndex("Mobile"));
            address.Province = cursor.getString(cursor.getColumnIndex("Province"));
            address.City = cursor.getString(cursor.getColumnIndex("City"));
            address.County = cursor.getString(cursor.getColumnIndex("County"));
            address.DetailedAddress = cursor.getString(cursor.getColumnIndex("DetailedAddress"));
            address.AddressAliasName = cursor.getString(cursor.getColumnIndex("AddressAliasName"));
            // The comparison is case-sensitive, unlike the parseBoolean used by getAddress, which
            // also accepts "TRUE".
            address.IsDefault = "true".equals(cursor.getString(cursor.getColumnIndex("IsDefault")));
            addresses.add(address);
        }
        cursor.close();
        return addresses;
    }

    /**
     * Returns the address with the given id, or null when none is cached. The long is bound as
     * text and compared with the TEXT Id column, so it matches ids stored as plain digit strings.
     */
    public static Address getAddress(long Id) {
        createTable("CREATE TABLE IF NOT EXISTS Address ( " +
                "Id TEXT, " +
                "ReceiverName TEXT, " +
                "Email TEXT, " +
                "Telephone TEXT, " +
                "Mobile TEXT, " +
                "Province TEXT, " +
                "City TEXT, " +
                "County TEXT, " +
                "DetailedAddress TEXT, " +
                "AddressAliasName TEXT, " +
                "IsDefault TEXT " +
                ");");
        Address address = null;
        SQLiteDatabase db = self.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT Id, ReceiverName, Email, Telephone, Mobile, Province," +
                        " City, County, DetailedAddress, AddressAliasName, IsDefault FROM Address WHERE Id = ?;",
                new String[]{String.valueOf(Id)});
        if (cursor.moveToNext()) {
            address = new Address();
            address.Id = cursor.getLong(cursor.getColumnIndex("Id"));
            address.ReceiverName = cursor.getString(cursor.getColumnIndex("ReceiverName"));
            address.Email = cursor.getString(cursor.getColumnIndex("Email"));
            address.Telephone = cursor.getString(cursor.getColumnIndex("Telephone"));
            address.Mobile = cursor.getString(cursor.getColumnIndex("Mobile"));
            address.Province = cursor.getString(cursor.getColumnIndex("Province"));
            address.City = cursor.getString(cursor.getColumnIndex("City"));
            address.County = cursor.getString(cursor.getColumnIndex("County"));
            address.DetailedAddress = cursor.getString(cursor.getColumnIndex("DetailedAddress"));
            address.AddressAliasName = cursor.getString(cursor.getColumnIndex("AddressAliasName"));
            address.IsDefault = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("IsDefault")));
        }
        cursor.close();
        return address;
    }

    /**
     * Builds a product page from the cache. It always returns an object, with empty fields when
     * the goods id was never saved. Stock for series goods is the sum over its variants, and
     * images, specification HTML and price tiers come from separate queries.
     */
    public static GoodsDetails getGoodsDetails(String goodsId) {

        createTable("CREATE TABLE IF NOT EXISTS GoodsDetails ( " +
                "goodsId TEXT, " +
                "PackingList TEXT, " +
                "RightDeclaration TEXT, " +
                "ShopLogo TEXT, " +
                "ShopName TEXT, " +
                "TotalEvaluateNumber TEXT, " +
                "GoodsName TEXT, " +
                "ShopId TEXT, " +
                "Introduction TEXT, " +
                "Price double, " +
                "ServicePromise TEXT, " +
                "ServiceSupport TEXT, " +
                "IsSeries TEXT, " +
                "IsSupportPostPay TEXT, " +
                "CollectionVolume TEXT, " +
                "LastestPrice TEXT, " +
                "StockNumber TEXT, " +
                "TotalEvaluateVolume TEXT," +
                "GoodsUrl TEXT, " +
                "Specifications TEXT" +
                ");");
        // GroupItems is created so the LEFT JOIN below works even when no variants have been
        // saved.
        createTable("CREATE TABLE IF NOT EXISTS GroupItems ( " +
                "goodsId TEXT, " +
                "SubGoodsId TEXT, " +
                "StockNumber TEXT, " +
                "GroupValue TEXT, " +
                "SubGroupValue TEXT" +
                ");");

        SQLiteDatabase db = self.getReadableDatabase();
        // IsSeries is stored as the text 'true' or 'false', and the CASE picks the goods' own
        // stock for 'false' or the summed variant stock for 'true'. Example: variants with stock
        // 2, 5 and 0 give 7. Any other IsSeries text yields NULL, which getLong reads as 0.
        Cursor cursor = db.rawQuery("SELECT PackingList, RightDeclaration, ShopLogo, ShopName, TotalEvaluateNumber, GoodsName, " +
                "ShopId, Introduction, Price, ServicePromise, ServiceSupport, IsSeries,IsSupportPostPay, CollectionVolume, " +
                "LastestPrice, ( CASE IsSeries WHEN 'false' THEN  GoodsDetails.StockNumber WHEN 'true' " +
                "THEN  GroupItems.StockNumber END ) AS StockNumber, TotalEvaluateVolume,GoodsUrl, Specifications FROM GoodsDetails " +
                "LEFT JOIN ( SELECT goodsId, sum(StockNumber) AS StockNumber FROM GroupItems GROUP BY goodsId ) " +
                "AS GroupItems ON GoodsDetails.goodsId = GroupItems.goodsId WHERE GoodsDetails.goodsId = ?;", new String[]{String.valueOf(goodsId)});
        // Created before the query, so a missing row still gives callers a non-null object.
        GoodsDetails goodsDetails = new GoodsDetails();
        if (cursor.moveToNext()) {
            goodsDetails.PackingList = cursor.getString(cursor.getColumnIndex("PackingList"));
            goodsDetails.RightDeclaration = cursor.getString(cursor.getColumnIndex("RightDeclaration"));
            goodsDetails.ShopLogo = cursor.getString(cursor.getColumnIndex("ShopLogo"));
            goodsDetails.ShopName = cursor.getString(cursor.getColumnIndex("ShopName"));
            // TotalEvaluateNumber is kept as text and read as a float, so a score such as "4.5"
            // keeps its fraction.
            goodsDetails.TotalEvaluateNumber = cursor.getFloat(cursor.getColumnIndex("TotalEvaluateNumber"));
            goodsDetails.GoodsName = cursor.getString(cursor.getColumnIndex("GoodsName"));
            goodsDetails.ShopId = cursor.getLong(cursor.getColumnIndex("ShopId"));
            goodsDetails.Introduction = cursor.getString(cursor.getColumnIndex("Introduction"));
            goodsDetails.Price = cursor.getDouble(cursor.getColumnIndex("Price"));
            goodsDetails.ServicePromise = cursor.getString(cursor.getColumnIndex("ServicePromise"));
            goodsDetails.ServiceSupport = cursor.getString(cursor.getColumnIndex("ServiceSupport"));
            goodsDetails.IsSeries = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("IsSeries")));
            goodsDetails.IsSupportPostPay = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("IsSupportPostPay")));
            goodsDetails.CollectionVolume = cursor.getLong(cursor.getColumnIndex("CollectionVolume"));
            goodsDetails.LastestPrice = cursor.getDouble(cursor.getColumnIndex("LastestPrice"));
            goodsDetails.StockNumber = cursor.getLong(cursor.getColumnIndex("StockNumber"));
            goodsDetails.TotalEvaluateVolume = cursor.getLong(cursor.getColumnIndex("TotalEvaluateVolume"));
            // Each helper runs its own query while this cursor is still open; all of them share
            // the helper's single connection.
            goodsDetails.DetailsImages = getImages(goodsId, "DetailsImages");
            goodsDetails.OverviewImages = getImages(goodsId, "OverviewImages");
            // The column holds the specification array as JSON text, which is turned into an HTML
            // table here.
            goodsDetails.Specifications = getSpecifications(cursor.getString(cursor.getColumnIndex("Specifications")));
            goodsDetails.SeriesPrices = getSeriesPrices(goodsId);
            goodsDetails.GoodsUrl = cursor.getString(cursor.getColumnIndex("GoodsUrl"));
        }
        cursor.close();
        return goodsDetails;
    }

    /**
     * Turns the specification JSON into HTML: a style block, then one table per group with the
     * group title as a header row and one name/value row per parameter. On any parse or lookup
     * failure the stack trace is printed and the HTML built so far is returned; null or non-array
     * text yields only the style block.
     */
    private static String getSpecifications(String result) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("<style type='text/css'>" +
                "table{ width:100%;border:1px #ddd solid;}" +
                "th{ text-align: center; padding: 10px ; background-color: #F1F1F1;  }" +
                "td{ padding: 10px; border:1px #ddd solid; }" +
                "</style>");
        try {
            // Parsing happens inside the try, so a null or malformed string is handled by the
            // catch instead of reaching the caller.
            JSONArray specifications = new JSONArray(result);
            for (int i = 0; i < specifications.length(); i++) {
                buffer.append("<table rules ='none' cellspacing = 0>");
                JSONObject object = specifications.getJSONObject(i);
                String title = object.getString("Title");
                buffer.append("<tr><th colspan='2'>" + title + "</th></tr>");
                JSONObject parameters = object.getJSONObject("Parameters");
                // names() returns null for an empty Parameters object, which the check below
                // skips.
                JSONArray names = parameters.names();
                if (names == null)
                    continue;
                for (int j = 0; j < names.length(); j++) {
                    String name = names.optString(j);
                    buffer.append("<tr><td width='120'>" + name + "</td>");
                    buffer.append("<td>" + parameters.getString(name) + "</td></tr>");
                }
                buffer.append("</table>");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return buffer.toString();
    }

    /**
     * Returns the stored image URLs for one goods id and one kind, "DetailsImages" or
     * "OverviewImages". There is no ORDER BY, so the list follows SQLite's scan order.
     */
    private static ArrayList<String> getImages(String goodsId, String type) {
        createTable("CREATE TABLE IF NOT EXISTS Images( " +
                "goodsId TEXT, image TEXT, type TEXT);");
        SQLiteDatabase db = self.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT image FROM Images WHERE goodsId = ? AND type = ?",
                new String[]{goodsId, type});
        ArrayList<String> images = new ArrayList<String>();
        while (cursor.moveToNext()) {
            images.add(cursor.getString(cursor.getColumnIndex("image")));
        }
        cursor.close();
        return images;
    }

    /**
     * Caches one product's details and its dependent rows. The main row is replaced, both image
     * lists and the price tiers are rewritten, and for series goods the groups and variants are
     * saved too. For non-series goods any Groups and GroupItems rows from an earlier save are left
     * in place.
     */
    public static void saveGoodsDetailses(String goodsId, JSONObject result) {
        createTable("CREATE TABLE IF NOT EXISTS GoodsDetails ( " +
                "goodsId TEXT, " +
                "PackingList TEXT, " +
                "RightDeclaration TEXT, " +
                "ShopLogo TEXT, " +
                "ShopName TEXT, " +
                "TotalEvaluateNumber TEXT, " +
                "GoodsName TEXT, " +
                "ShopId TEXT, " +
                "Introduction TEXT, " +
                "Price double, " +
                "ServicePromise TEXT, " +
                "ServiceSupport TEXT, " +
                "IsSeries TEXT, " +
                "IsSupportPostPay TEXT, " +
                "CollectionVolume TEXT, " +
                "LastestPrice TEXT, " +
                "StockNumber TEXT, " +
                "TotalEvaluateVolume TEXT," +
                "GoodsUrl TEXT, " +
                "Specifications TEXT" +
                ");");
        createTable("CREATE TABLE if NOT EXISTS Groups( " +
                "goodsId TEXT, " +
                "GroupName TEXT, " +
                "SubGroupName TEXT" +
                ");");
        createTable("CREATE TABLE IF NOT EXISTS GroupItems ( " +
                "goodsId TEXT, " +
                "SubGoodsId TEXT, " +
                "StockNumber TEXT, " +
                "GroupValue TEXT, " +
                "SubGroupValue TEXT" +
                ");");

        // Replacing by goodsId keeps a single details row per product.
        deleteTable("DELETE FROM GoodsDetails WHERE goodsId = ?", goodsId);
        SQLiteDatabase db = self.getWritableDatabase();
        db.execSQL("INSERT INTO GoodsDetails( " +
                        "goodsId, PackingList, RightDeclaration, ShopLogo, ShopName, TotalEvaluateNumber, GoodsName, " +
                        "ShopId, Introduction, Price, ServicePromise, ServiceSupport, IsSeries, IsSupportPostPay, CollectionVolume, " +
                        "LastestPrice, StockNumber, TotalEvaluateVolume, Specifications, GoodsUrl)" +
                        "VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);",
                new Object[]{
                        goodsId, result.optString("PackingList", ""), result.optString("RightDeclaration", ""), result.optString("ShopLogo", ""),
                        result.optString("ShopName", ""), result.optString("TotalEvaluateNumber", ""), result.optString("GoodsName", ""),
                        result.optString("ShopId", ""), result.optString("Introduction", ""), result.optString("Price", "")
                        , result.optString("ServicePromise", ""), result.optString("ServiceSupport", ""), result.optString("IsSeries", ""),
                        result.optString("IsSupportPostPay", ""), result.optString("CollectionVolume", ""), result.optString("LastestPrice", ""),
                        result.optString("StockNumber", ""), result.optString("TotalEvaluateVolume", ""), result.optString("Specifications", ""),
                        result.optString("GoodsUrl", "")
                });
        // Each kind is saved separately because saveImages deletes and refills only the rows of
        // the given type.
        saveImages(goodsId, result.optJSONArray("DetailsImages"), "DetailsImages");
        saveImages(goodsId, result.optJSONArray("OverviewImages"), "OverviewImages");
        saveSeriesPrice(goodsId, result.optJSONArray("SeriesPrice"));
        // optBoolean accepts either a JSON true or the string "true".
        if (result.optBoolean("IsSeries")) {
            saveGroups(goodsId, result.optJSONObject("Groups"));
        }
    }

    /**
     * Keeps one Groups row per product with the names of its first and second level choice, then
     * replaces its variants.
     */
    private static void saveGroups(String goodsId, JSONObject result) {
        createTable("CREATE TABLE if NOT EXISTS Groups( " +
                "goodsId TEXT, " +
                "GroupName TEXT, " +
                "SubGroupName TEXT" +
                ");");
        deleteTable("DELETE FROM Groups WHERE goodsId = ?", goodsId);
        SQLiteDatabase db = self.getWritableDatabase();
        db.execSQL("INSERT INTO Groups ( goodsId, GroupName, " +
                        "SubGroupName) VALUES (?,?,?);",
                new Object[]{goodsId, result.optString("GroupName", ""), result.optString("SubGroupName", "")});
        saveGroupItems(goodsId, result.optJSONArray("Items"));
    }

    /**
     * Replaces all variant rows of a product. Each item's GroupValue and SubGroupValue form the
     * two-level choice later read by getGroupNames and getSubGroupName, and its stock feeds the
     * sum in getGoodsDetails.
     */
    private static void saveGroupItems(String goodsId, JSONArray items) {
        createTable("CREATE TABLE IF NOT EXISTS GroupItems ( " +
                "goodsId TEXT, " +
                "SubGoodsId TEXT, " +
                "StockNumber TEXT, " +
                "GroupValue TEXT, " +
                "SubGroupValue TEXT" +
                ");");
        SQLiteDatabase db = self.getWritableDatabase();
        deleteTable("DELETE FROM GroupItems WHERE goodsId = ?", goodsId);
        // Called only from saveGroups, which passes the Items array of the Groups object.
        for (int i = 0; i < items.length(); i++) {
            JSONObject result = items.optJSONObject(i);
            String sql = "INSERT INTO GroupItems ( goodsId, SubGoodsId, StockNumber, GroupValue, SubGroupValue) VALUES (?,?,?,?,?);";
            db.execSQL(sql, new Object[]{
                    goodsId, result.optString("SubGoodsId", ""), result.optString("StockNumber", ""),
                    result.optString("GroupValue", ""), result.optString("SubGroupValue", "")
            });
        }
    }

    /**
     * Replaces the quantity tiers stored under one key, a product id or a cart line id depending
     * on the caller. The delete runs before the empty check, so a null or empty array removes all
     * tiers for that key.
     */
    private static void saveSeriesPrice(String goodsId, JSONArray result) {

        createTable("CREATE TABLE IF NOT EXISTS SeriesPrice( " +
                "goodsId TEXT, " +
                "EndNumber INTEGER, " +
                "StartNumber INTEGER, " +
                "Price double " +
                ");");

        deleteTable("DELETE FROM SeriesPrice WHERE goodsId = ?", goodsId);

        SQLiteDatabase db = self.getWritableDatabase();
        if (result == null || result.length() <= 0)
            return;
        for (int i = 0; i < result.length(); i++) {
            JSONObject object = result.optJSONObject(i);
            // StartNumber and EndNumber have INTEGER affinity, so the digit text is stored as
            // integers and the range checks elsewhere compare numerically.
            db.execSQL("INSERT INTO SeriesPrice ( goodsId, EndNumber, StartNumber, Price) " +
                            "VALUES (?,?,?,?);",
                    new Object[]{goodsId, object.optString("EndNumber", ""),
                            object.optString("StartNumber", ""), object.optString("Price", "")
                    });
        }
    }

    /**
     * Returns a product's tiers ordered by StartNumber; INTEGER affinity makes that a numeric
     * order, so 10 sorts after 9.
     */
    private static ArrayList<SeriesPrice> getSeriesPrices(String goodsId) {

        createTable("CREATE TABLE IF NOT EXISTS SeriesPrice( " +
                "goodsId TEXT, " +
                "EndNumber INTEGER, " +
                "StartNumber INTEGER, " +
                "Price double " +
                ");");
        ArrayList<SeriesPrice> seriesPrices = new ArrayList<SeriesPrice>();
        SQLiteDatabase db = self.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT EndNumber, StartNumber,Price FROM SeriesPrice " +
                "WHERE goodsId = ? ORDER BY StartNumber", new String[]{goodsId});
        while (cursor.moveToNext()) {
            SeriesPrice seriesPrice = new SeriesPrice();
            seriesPrice.EndNumber = cursor.getLong(cursor.getColumnIndex("EndNumber"));
            seriesPrice.StartNumber = cursor.getLong(cursor.getColumnIndex("StartNumber"));
            seriesPrice.Price = cursor.getDouble(cursor.getColumnIndex("Price"));
            seriesPrices.add(seriesPrice);
        }
        cursor.close();
        return seriesPrices;
    }

    /**
     * Replaces the images of one kind for a goods id; other kinds are untouched. A null or empty
     * array still clears that kind, since the delete comes first.
     */
    public static void saveImages(String goodsId, JSONArray images, String type) {

        createTable("CREATE TABLE IF NOT EXISTS Images( " +
                "goodsId TEXT, image TEXT, type TEXT);");

        deleteTable("DELETE FROM Images WHERE goodsId = ? AND type = ?", goodsId, type);

        SQLiteDatabase db = self.getWritableDatabase();
        if (images == null || images.length() <= 0)
            return;
        for (int i = 0; i < images.length(); i++) {
            // optString on the array reads each element as a string, so plain URL strings are
            // stored as they are.
            db.execSQL("INSERT INTO Images (goodsId, image, type) VALUES (?,?,?);",
                    new Object[]{goodsId, images.optString(i), type});
        }
    }

    /**
     * Replaces the cached details of one market. Longitude and Latitude are declared double, so
     * their numeric strings are stored as reals.
     */
    public static void saveMarketDetails(JSONObject result, String marketId) {
        createTable("CREATE TABLE IF NOT EXISTS MarketDetails( " +
                "marketId TEXT, " +
                "MarketName TEXT, " +
                "Banner TEXT, " +
                "PicExhibition TEXT, " +
                "Introduction TEXT, " +
                "Address TEXT, " +
                "BusinessScope TEXT, " +
                "ConcernNumber TEXT, " +
                "Longitude double, " +
                "Latitude double" +
                ");");
        deleteTable("DELETE FROM MarketDetails WHERE marketId = ?", marketId);

        SQLiteDatabase db = self.getWritableDatabase();
        db.execSQL("INSERT INTO MarketDetails (" +
                        "marketId, MarketName, Banner, PicExhibition, Introduction, Address, BusinessScope," +
                        "ConcernNumber, Longitude, Latitude) VALUES (?,?,?,?,?,?,?,?,?,?);",
                new Object[]{
                        marketId, result.optString("MarketName", ""), result.optString("Banner", ""), result.optString("PicExhibition", ""),
                        result.optString("Introduction", ""), result.optString("Address", ""), result.optString("BusinessScope", ""),
                        result.optString("ConcernNumber", ""), result.optString("Longitude", ""), result.optString("Latitude", "")
                });
    }

    /**
     * Returns the cached market details, or an object with default fields when the market was
     * never saved.
     */
    public static MarketDetails getMarketDetails(String marketId) {
        createTable("CREATE TABLE IF NOT EXISTS MarketDetails( " +
                "marketId TEXT, " +
                "MarketName TEXT, " +
                "Banner TEXT, " +
                "PicExhibition TEXT, " +
                "Introduction TEXT, " +
                "Address TEXT, " +
                "BusinessScope TEXT, " +
                "ConcernNumber TEXT, " +
                "Longitude double, " +
                "Latitude double" +
                ");");
        MarketDetails marketDetails = new MarketDetails();
        SQLiteDatabase db = self.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT marketId, MarketName, Banner, PicExhibition, " +
                "Introduction, Address, BusinessScope, ConcernNumber, Longitude, Latitude " +
                "FROM MarketDetails WHERE marketId = ? ", new String[]{String.valueOf(marketId)});
        if (cursor.moveToNext()) {
            marketDetails.MarketName = cursor.getString(cursor.getColumnIndex("MarketName"));
            marketDetails.Banner = cursor.getString(cursor.getColumnIndex("Banner"));
            marketDetails.PicExhibition = cursor.getString(cursor.getColumnIndex("PicExhibition"));
            marketDetails.Introduction = cursor.getString(cursor.getColumnIndex("Introduction"));
            marketDetails.Address = cursor.getString(cursor.getColumnIndex("Address"));
            marketDetails.BusinessScope = cursor.getString(cursor.getColumnIndex("BusinessScope"));
            marketDetails.ConcernNumber = cursor.getLong(cursor.getColumnIndex("ConcernNumber"));
            marketDetails.Longitude = cursor.getDouble(cursor.getColumnIndex("Longitude"));
            marketDetails.Latitude = cursor.getDouble(cursor.getColumnIndex("Latitude"));
        }
        cursor.close();
        return marketDetails;
    }

    /**
     * Caches one page of reviews for a product and review type. Rows are keyed by both goodsId and
     * evaluateType, so each type is replaced independently; the delete runs before the null check,
     * so a null array empties that slice.
     */
    public static void saveGoodsEvaluates(String goodsId, int evaluateType, JSONArray result) {
        createTable("CREATE TABLE IF NOT EXISTS GoodsEvaluate ( " +
                "evaluateType int, " +
                "goodsId TEXT, " +
                "ShopId TEXT, " +
                "Comments TEXT, " +
                "EvaluateTime TEXT, " +
                "Image TEXT, " +
                "AddEvaluateTime TEXT, " +
                "AddEvaluateDatails TEXT, " +
                "NickeyName TEXT, " +
                "EvaluateScore INTEGER, " +
                "UserId TEXT" +
                ");");
        // evaluateType is an int and binds as an integer, matching the int column.
        deleteTable("DELETE FROM GoodsEvaluate WHERE goodsId = ? AND evaluateType = ?", goodsId, evaluateType);

        SQLiteDatabase db = self.getWritableDatabase();
        if (result == null)
            return;
        for (int i = 0; i < result.length(); i++) {
            JSONObject jsonObject = result.optJSONObject(i);
            db.execSQL("INSERT INTO GoodsEvaluate" +
                            "( evaluateType, goodsId, ShopId, Comments, EvaluateTime, Image, " +
                            "AddEvaluateTime, AddEvaluateDatails, NickeyName, EvaluateScore, UserId )" +
                            "VALUES(?,?,?,?,?,?,?,?,?,?,?);;",
                    new Object[]{evaluateType, goodsId, jsonObject.optString("ShopId", ""), jsonObject.optString("Comments", "")
                            , jsonObject.optString("EvaluateTime", ""), jsonObject.optString("Image", "")
                            , jsonObject.optString("AddEvaluateTime", ""), jsonObject.optString("AddEvaluateDatails", "")
                            , jsonObject.optString("NickeyName", ""), jsonObject.optString("EvaluateScore", "")
                            , jsonObject.optString("UserId", "")});
        }
    }

    /**
     * Reads the cached reviews for one product and type in table order. Both arguments are bound
     * as text; the int column's affinity converts the type back to a number.
     */
    public static ArrayList<GoodsEvaluate> getGoodsEvaluates(String goodsId, int evaluateType) {
        createTable("CREATE TABLE IF NOT EXISTS GoodsEvaluate ( " +
                "evaluateType int, " +
                "goodsId TEXT, " +
                "ShopId TEXT, " +
                "Comments TEXT, " +
                "EvaluateTime TEXT, " +
                "Image TEXT, " +
                "AddEvaluateTime TEXT, " +
                "AddEvaluateDatails TEXT, " +
                "NickeyName TEXT, " +
                "EvaluateScore INTEGER, " +
                "UserId TEXT" +
                ");");
        ArrayList<GoodsEvaluate> goodsEvaluates = new ArrayList<GoodsEvaluate>();
        SQLiteDatabase db = self.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT goodsId,ShopId,Comments,EvaluateTime,Image,  " +
                        "AddEvaluateTime,AddEvaluateDatails,NickeyName,EvaluateScore,UserId " +
                        "FROM GoodsEvaluate WHERE goodsId = ? AND evaluateType = ?;",
                new String[]{String.valueOf(goodsId), String.valueOf(evaluateType)});
        while (cursor.moveToNext()) {
            GoodsEvaluate goodsEvaluate = new GoodsEvaluate();
            goodsEvaluate.ShopId = cursor.getLong(cursor.getColumnIndex("ShopId"));
            goodsEvaluate.Comments = cursor.getString(cursor.getColumnIndex("Comments"));
            goodsEvaluate.EvaluateTime = cursor.getString(cursor.getColumnIndex("EvaluateTime"));
            goodsEvaluate.Image = cursor.getString(cursor.getColumnIndex("Image"));
            goodsEvaluate.AddEvaluateTime = cursor.getString(cursor.getColumnIndex("AddEvaluateTime"));
            goodsEvaluate.AddEvaluateDatails = cursor.getString(cursor.getColumnIndex("AddEvaluateDatails"));
            goodsEvaluate.NickeyName = cursor.getString(cursor.getColumnIndex("NickeyName"));
            // EvaluateScore has INTEGER affinity, so the score text saved above reads back as an
            // int.
            goodsEvaluate.EvaluateScore = cursor.getInt(cursor.getColumnIndex("EvaluateScore"));
            goodsEvaluate.UserId = cursor.getLong(cursor.getColumnIndex("UserId"));
            goodsEvaluates.add(goodsEvaluate);
        }
        cursor.close();
        return goodsEvaluates;
    }

    public static void saveGoodsEvaluateTotal(String goodsId, int evaluate, long total) {
        createTable("CREATE TABLE IF NOT EXISTS GoodsEvaluateTotal ( " +
                "evaluateType int, " +
                "goodsId TEXT, " +
                "Total TEXT" +
                ");");
        deleteTable("DELETE FROM GoodsEvaluateTotal WHERE evaluateType = ? AND goodsId = ?;", goodsId, evaluate);
        SQLiteDatabase db = self.getWritableDatabase();
        db.execSQL("INSERT INTO GoodsEvaluateTotal ( evaluateType ,goodsId ,Total) " +
                        "VALUES (?,?,?);",
                new Object[]{goodsId, evaluate, total});
    }

    /**
     * Replaces the cached details of one shop with fields from the response, keyed by the given
     * shopId.
     */
    public static void saveShopDetails(JSONObject result, String shopId) {

        createTable("CREATE TABLE IF NOT EXISTS ShopDetail ( " +
                "ShopId TEXT, " +
                "BriefIntroduction TEXT, " +
                "Url TEXT, " +
                "Logo TEXT, " +
                "Address TEXT, " +
                "Mobile TEXT, " +
                "ShopName TEXT, " +
                "BannerImage TEXT, " +
                "BannerUrl TEXT, " +
                "CollectionQuantity TEXT" +
                ");");

        deleteTable("DELETE FROM ShopDetail WHERE ShopId = ?", shopId);

        SQLiteDatabase db = self.getWritableDatabase();
        db.execSQL("INSERT INTO ShopDetail (" +
                        "ShopId, BriefIntroduction, Url, Logo, Address, Mobile, ShopName, BannerImage, BannerUrl, CollectionQuantity" +
                        ") VALUES (?,?,?,?,?,?,?,?,?,?);",
                new Object[]{
                        shopId, result.optString("BriefIntroduction", ""), result.optString("Url", ""), result.optString("Logo", ""),
                        result.optString("Address", ""), result.optString("Mobile", ""), result.optString("ShopName", ""),
                        result.optString("BannerImage", ""), result.optString("BannerUrl", ""), result.optString("CollectionQuantity", "")
                });
    }

    /**
     * Returns the cached shop details, or an object with default fields when none are stored.
     */
    public static ShopDetail getShopDetail(String shopId) {
        createTable("CREATE TABLE IF NOT EXISTS ShopDetail ( " +
                "ShopId TEXT, " +
                "BriefIntroduction TEXT, " +
                "Url TEXT, " +
                "Logo TEXT, " +
                "Address TEXT, " +
                "Mobile TEXT, " +
                "ShopName TEXT, " +
                "BannerImage TEXT, " +
                "BannerUrl TEXT, " +
                "CollectionQuantity TEXT" +
                ");");
        ShopDetail shopDetail = new ShopDetail();
        SQLiteDatabase db = self.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT  BriefIntroduction, Url, Logo, Address, Mobile, " +
                "ShopName, BannerImage, BannerUrl, CollectionQuantity FROM ShopDetail WHERE ShopId = ?;", new String[]{String.valueOf(shopId)});
        if (cursor.moveToNext()) {
            shopDetail.BriefIntroduction = cursor.getString(cursor.getColumnIndex("BriefIntroduction"));
            shopDetail.Url = cursor.getString(cursor.getColumnIndex("Url"));
            shopDetail.Logo = cursor.getString(cursor.getColumnIndex("Logo"));
            shopDetail.Address = cursor.getString(cursor.getColumnIndex("Address"));
            shopDetail.Mobile = cursor.getString(cursor.getColumnIndex("Mobile"));
            shopDetail.ShopName = cursor.getString(cursor.getColumnIndex("ShopName"));
            shopDetail.BannerImage = cursor.getString(cursor.getColumnIndex("BannerImage"));
            shopDetail.BannerUrl = cursor.getString(cursor.getColumnIndex("BannerUrl"));
            // CollectionQuantity is stored as text and parsed by getLong.
            shopDetail.CollectionQuantity = cursor.getLong(cursor.getColumnIndex("CollectionQuantity"));
        }
        cursor.close();
        return shopDetail;
    }

    /**
     * Removes every cart line of both regions. Because it also creates the table, saveShoppingCart
     * calls it before inserting.
     */
    public static void clearShoppingCart() {
        createTable("CREATE TABLE IF NOT EXISTS ShoppingCart ( " +
                "GoodsNumber TEXT, " +
                "GoodsCartId TEXT, " +
                "Id TEXT, " +
                "OverviewImage TEXT, " +
                "Price double, " +
                "IsSeries boolean, " +
                "LastestPrice double, " +
                "GroupId TEXT, " +
                "StockNumber TEXT, " +
                "GoodsName TEXT, " +
                "IsSupportPostPay TEXT, " +
                "Selected TEXT, " +
                "isOverseas TEXT, " +
                "SingleGoodsTax TEXT, " +
                "Freight TEXT, " +
                "shopName TEXT" +
                ");");
        deleteTable("DELETE FROM ShoppingCart");
    }

    /**
     * Converts an area list straight from JSON without touching the database. A null array gives
     * an empty list, and a missing Level becomes 0.
     */
    public static ArrayList<Area> getAreas(JSONArray result) {
        ArrayList<Area> areas = new ArrayList<Area>();
        if (result == null)
            return areas;
        for (int i = 0; i < result.length(); i++) {
            JSONObject object = result.optJSONObject(i);
            Area area = new Area();
            area.AreaCode = object.optString("AreaCode", "");
            area.AreaName = object.optString("AreaName", "");
            area.Level = object.optInt("Level");
            areas.add(area);
        }
        return areas;
    }

    /**
     * Replaces the overseas goods list. clearGlobalGoods creates and empties the table; the
     * inserts share one transaction, and a failing row is skipped without stopping the rest.
     */
    public static void saveGlobalGoods(JSONArray result) {
        clearGlobalGoods();
        SQLiteDatabase db = self.getWritableDatabase();
        db.beginTransaction();
        if (result != null) {
            for (int i = 0; i < result.length(); i++) {
                JSONObject object = result.optJSONObject(i);
                try {
                    String sql = "INSERT INTO GlobalGoods ( Url, DiscountPrice, Price, Image, Id, CollectionVolume, SalesVolume, GoodsName, " +
                            "PutOnSaleTime , MarketId ) VALUES (?,?,?,?,?,?,?,?,?,?);";

                    db.execSQL(sql, new Object[]{
                            object.optString("Url", ""), object.optString("DiscountPrice", ""),
                            object.optString("Price", ""), object.optString("Image", ""),
                            object.optString("Id", ""), object.optString("CollectionVolume", ""),
                            object.optString("SalesVolume", ""), object.optString("GoodsName", ""),
                            object.optString("PutOnSaleTime", ""), object.optString("MarketId", "")
                    });
                } catch (SQLException e) {
                }
            }
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Reads the whole overseas list in the order given by orderBy, whose clause text is formatted
     * into the SQL because ORDER BY cannot be bound.
     */
    public static ArrayList<Goods> getGlobaGoodses(OrderBy orderBy) {
        createTable("CREATE TABLE IF NOT EXISTS GlobalGoods ( " +
                "Url TEXT, " +
                "DiscountPrice double, " +
                "Price double, " +
                "Image TEXT, " +
                "Id INTEGER, " +
                "CollectionVolume INTEGER, " +
                "SalesVolume INTEGER, " +
                "GoodsName TEXT, " +
                "PutOnSaleTime DateTime, " +
                "MarketId TEXT" +
                ");");
        SQLiteDatabase db = self.getReadableDatabase();
        Cursor cursor = db.rawQuery(String.format("SELECT Url, DiscountPrice, Price, Image, Id, CollectionVolume," +
                " SalesVolume, GoodsName, PutOnSaleTime, MarketId FROM GlobalGoods  ORDER BY %s", orderBy.getOrderBy()), null);

        ArrayList<Goods> goodses = new ArrayList<Goods>();
        while (cursor.moveToNext()) {
            Goods goods = new Goods();
            goods.Url = cursor.getString(cursor.getColumnIndex("Url"));
            goods.DiscountPrice = cursor.getFloat(cursor.getColumnIndex("DiscountPrice"));
            goods.Price = cursor.getFloat(cursor.getColumnIndex("Price"));
            goods.Image = cursor.getString(cursor.getColumnIndex("Image"));
            goods.Id = cursor.getLong(cursor.getColumnIndex("Id"));
            goods.CollectionVolume = cursor.getInt(cursor.getColumnIndex("CollectionVolume"));
            goods.SalesVolume = cursor.getInt(cursor.getColumnIndex("SalesVolume"));
            goods.GoodsName = cursor.getString(cursor.getColumnIndex("GoodsName"));
            goods.PutOnSaleTime = cursor.getString(cursor.getColumnIndex("PutOnSaleTime"));
            goods.MarketId = cursor.getInt(cursor.getColumnIndex("MarketId"));
            goodses.add(goods);
        }
        cursor.close();
        return goodses;
    }

    /**
     * Creates the GlobalGoods table if needed and deletes every row in it.
     */
    public static void clearGlobalGoods() {
        createTable("CREATE TABLE IF NOT EXISTS GlobalGoods ( " +
                "Url TEXT, " +
                "DiscountPrice double, " +
                "Price double, " +
                "Image TEXT, " +
                "Id INTEGER, " +
                "CollectionVolume INTEGER, " +
                "SalesVolume INTEGER, " +
                "GoodsName TEXT, " +
                "PutOnSaleTime DateTime, " +
                "MarketId TEXT" +
                ");");
        deleteTable("DELETE FROM GlobalGoods");
    }

    /**
     * Creates the Goods table if needed and deletes only the rows of one catalogue, leaving other
     * catalogues cached.
     */
    public static void clearGoods(String catalogueId) {
        createTable("CREATE TABLE IF NOT EXISTS Goods ( " +
                "catalogueId INTEGER , " +
                "Url TEXT, " +
                "DiscountPrice double, " +
                "Price double, " +
                "Image TEXT, " +
                "Id INTEGER, " +
                "CollectionVolume INTEGER, " +
                "SalesVolume INTEGER, " +
                "GoodsName TEXT, " +
                "PutOnSaleTime DateTime, " +
                "MarketId TEXT, MarketName TEXT" +
                ");");

        deleteTable("DELETE FROM Goods WHERE catalogueId = ?", catalogueId);
    }

    /**
     * Stores nearby markets in the Nearby table shared with shops, tagged isMarket = 1. Market
     * fields map onto the generic columns: MarketName becomes Name and PicExhibition becomes Logo.
     * Only market rows are cleared first, so cached shops survive.
     */
    public static void saveNearbyMarket(JSONArray result) {
        clearNearby(true);
        SQLiteDatabase db = self.getWritableDatabase();
        db.beginTransaction();

        if (result != null) {
            for (int i = 0; i < result.length(); i++) {
                JSONObject jsonObject = result.optJSONObject(i);
                try {
                    // The column is declared IsMarket but written as isMarket; SQLite column names
                    // are case-insensitive, so both refer to the same column.
                    db.execSQL("INSERT INTO Nearby ( Id, Name, Logo, Introduction, Address, Longitude, Latitude, Distance, isMarket)" +
                                    "VALUES(?,?,?,?,?,?,?,?,?);",
                            new Object[]{
                                    jsonObject.optString("Id", ""), jsonObject.optString("MarketName", ""),
                                    jsonObject.optString("PicExhibition", ""), jsonObject.optString("Introduction", ""),
                                    jsonObject.optString("Address", ""), jsonObject.optString("Longitude", ""),
                                    jsonObject.optString("Latitude", ""), jsonObject.optString("Distance", ""), 1
                            });
                } catch (SQLException e) {
                }
            }
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Stores nearby shops with isMarket = 0, mapping BriefIntroduction onto the shared
     * Introduction column. Only shop rows are cleared first.
     */
    public static void saveNearbyShop(JSONArray result) {
        clearNearby(false);
        SQLiteDatabase db = self.getWritableDatabase();
        db.beginTransaction();
        if (result != null) {
            for (int i = 0; i < result.length(); i++) {
                JSONObject jsonObject = result.optJSONObject(i);
                try {
                    db.execSQL("INSERT INTO Nearby ( Id, Name, Logo, Introduction, Address, Longitude, Latitude, Distance, isMarket)" +
                                    "VALUES(?,?,?,?,?,?,?,?,?);",
                            new Object[]{
                                    jsonObject.optString("Id", ""), jsonObject.optString("Name", ""),
                                    jsonObject.optString("Logo", ""), jsonObject.optString("BriefIntroduction", ""),
                                    jsonObject.optString("Address", ""), jsonObject.optString("Longitude", ""),
                                    jsonObject.optString("Latitude", ""), jsonObject.optString("Distance", ""), 0
                            });
                } catch (SQLException e) {
                }
            }
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Market rows of the shared Nearby table.
     */
    public static ArrayList<Nearby> getNearbyMarket() {
        return getNearby(true);
    }

    /**
     * Shop rows of the shared Nearby table.
     */
    public static ArrayList<Nearby> getNearbyShop() {
        return getNearby(false);
    }

    /**
     * Reads one kind of nearby place. The flag is bound as "1" or "0", which the int column's
     * affinity turns back into a number.
     */
    public static ArrayList<Nearby> getNearby(boolean isMarket) {
        createTable("CREATE TABLE IF NOT EXISTS Nearby ( " +
                "Id TEXT, " +
                "Name TEXT, " +
                "Logo TEXT, " +
                "Introduction TEXT, " +
                "Address TEXT, " +
                "Longitude double, " +
                "Latitude double, " +
                "Distance TEXT, " +
                "IsMarket int" +
                ");");
        ArrayList<Nearby> nearbies = new ArrayList<Nearby>();
        SQLiteDatabase db = self.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT Id, Name, Logo, Introduction, Address, Longitude, Latitude, Distance " +
                "FROM Nearby WHERE isMarket = ? ;", new String[]{isMarket ? "1" : "0"});
        while (cursor.moveToNext()) {
            Nearby nearby = new Nearby();
            nearby.Id = cursor.getLong(cursor.getColumnIndex("Id"));
            nearby.Name = cursor.getString(cursor.getColumnIndex("Name"));
            nearby.Logo = cursor.getString(cursor.getColumnIndex("Logo"));
            nearby.Introduction = cursor.getString(cursor.getColumnIndex("Introduction"));
            nearby.Address = cursor.getString(cursor.getColumnIndex("Address"));
            nearby.Longitude = cursor.getDouble(cursor.getColumnIndex("Longitude"));
            nearby.Latitude = cursor.getDouble(cursor.getColumnIndex("Latitude"));
            // Distance is stored as text and read with getDouble, which parses numeric strings and
            // gives 0 for anything else.
            nearby.Distance = cursor.getDouble(cursor.getColumnIndex("Distance"));
            nearbies.add(nearby);
        }
        cursor.close();
        return nearbies;

    }

    /**
     * Deletes only markets or only shops, so refreshing one list never empties the other.
     */
    public static void clearNearby(boolean isMarket) {
        createTable("CREATE TABLE IF NOT EXISTS Nearby ( " +
                "Id TEXT, " +
                "Name TEXT, " +
                "Logo TEXT, " +
                "Introduction TEXT, " +
                "Address TEXT, " +
                "Longitude double, " +
                "Latitude double, " +
                "Distance TEXT, " +
                "IsMarket int" +
                ");");
        deleteTable("DELETE FROM Nearby WHERE isMarket = ?", isMarket ? "1" : "0");
    }

    /**
     * Replaces the order list and its goods. clearOrder wipes both Orders and OrderGoods, then
     * each order row is written and followed by its goods; a null array leaves both tables empty.
     * Times pass through StringHelper.timestampFormatDateTime before storage.
     */
    public static void saveCustomerOrder(JSONArray result) {
        clearOrder();
        SQLiteDatabase db = self.getWritableDatabase();
        if (result == null)
            return;
        for (int i = 0; i < result.length(); i++) {
            JSONObject jsonObject = result.optJSONObject(i);
            String id = jsonObject.optString("Id", "");
            // The three amounts are read as doubles with 0 defaults so they can feed the fallback
            // total below.
            double totalPrice = jsonObject.optDouble("TotalPrice", 0);
            double freight = jsonObject.optDouble("Freight", 0);
            double taxAmount = jsonObject.optDouble("TaxAmount", 0);
            db.execSQL("INSERT INTO Orders ( Id , Status , ReceiverName , CreateTime , AutoConfirmTime ," +
                            "CanAutoConfirm, TotalPrice, MarketId, TaxAmount, Freight, AllTotalPrice )" +
                            "VALUES(?,?,?,?,?,?,?,?,?,?,?);",
                    new Object[]{
                            id, jsonObject.optString("Status", ""), jsonObject.optString("ReceiverName", ""),
                            StringHelper.timestampFormatDateTime(jsonObject.optString("CreateTime", "")),
                            StringHelper.timestampFormatDateTime(jsonObject.optString("AutoConfirmTime", "")),
                            jsonObject.optInt("CanAutoConfirm", 0), totalPrice, jsonObject.optString("MarketId", ""),
                            taxAmount, freight, jsonObject.optDouble("PayAmount", MathExtendHelper.add(totalPrice, freight, taxAmount))
                    });
            // Goods are linked by the order's Id text, which getOrderGoods later matches through
            // String.valueOf of the parsed long.
            saveOrderGoods(id, jsonObject.optJSONArray("Goods"));
        }
    }

    /**
     * Writes one order's goods in their own transaction; a failing row is skipped. The stored
     * GoodsName joins the name with GroupValue and SubGroupValue without separators, so "Shirt",
     * "Red" and "L" become "ShirtRedL".
     */
    private static void saveOrderGoods(String OrderId, JSONArray goods) {
        SQLiteDatabase db = self.getWritableDatabase();
        db.beginTransaction();
        if (goods != null) {
            for (int i = 0; i < goods.length(); i++) {
                JSONObject object = goods.optJSONObject(i);
                try {
                    db.execSQL("INSERT INTO OrderGoods ( OrderId, Id, Url, Image, Price, GoodsName, GoodsNumber, " +
                                    "StockNumber, Status) VALUES (?,?,?,?,?,?,?,?,?);",
                            new Object[]{
                                    OrderId, object.optString("Id", ""), object.optString("Url", ""), object.optString("Image", ""),
                                    object.optString("Price", ""), object.optString("GoodsName", "")
                                    + object.optString("GroupValue", "") + object.optString("SubGroupValue", "")
                                    , object.optString("GoodsNumber", ""), object.optString("StockNumber", ""), object.optString("Status", "")
                            });
                } catch (SQLException e) {
                }
            }
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Creates both order tables if needed and empties them together, so no goods row outlives its
     * order.
     */
    public static void clearOrder() {
        createTable("CREATE TABLE IF NOT EXISTS Orders ( " +
                "Id TEXT, " +
                "Status int, " +
                "ReceiverName TEXT, " +
                "CreateTime TEXT, " +
                "AutoConfirmTime TEXT, " +
                "CanAutoConfirm TEXT, " +
                "TotalPrice double, " +
                "Type TEXT, " +
                "MarketId TEXT, " +
                "TaxAmount TEXT, " +
                "Freight TEXT, " +
                "AllTotalPrice TEXT" +
                ");");

        createTable("CREATE TABLE IF NOT EXISTS OrderGoods ( " +
                "OrderId TEXT, " +
                "Id TEXT, " +
                "Url TEXT, " +
                "Image TEXT, " +
                "Price double, " +
                "GoodsName TEXT, " +
                "GoodsNumber TEXT, " +
                "StockNumber TEXT, " +
                "Status TEXT" +
                ");");

        deleteTable("DELETE FROM Orders");
        deleteTable("DELETE FROM OrderGoods");

    }

    /**
     * Reads every cached order and fills each one's goods with a further query per order.
     */
    public static ArrayList<CustomerOrder> getCustomerOrders() {
        createTable("CREATE TABLE IF NOT EXISTS Orders ( " +
                "Id TEXT, " +
                "Status int, " +
                "ReceiverName TEXT, " +
                "CreateTime TEXT, " +
                "AutoConfirmTime TEXT, " +
                "CanAutoConfirm TEXT, " +
                "TotalPrice double, " +
                "Type TEXT, " +
                "MarketId TEXT, " +
                "TaxAmount TEXT, " +
                "Freight TEXT, " +
                "AllTotalPrice TEXT" +
                ");");
        ArrayList<CustomerOrder> customerOrders = new ArrayList<CustomerOrder>();
        SQLiteDatabase db = self.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT Id, Status, ReceiverName, CreateTime, AutoConfirmTime, CanAutoConfirm, " +
                "TotalPrice, Freight,TaxAmount, AllTotalPrice, MarketId FROM Orders;", null);
        while (cursor.moveToNext()) {
            CustomerOrder customerOrder = new CustomerOrder();
            // The TEXT Id is parsed to a long; that long is also the key used to fetch the order's
            // goods below.
            customerOrder.Id = cursor.getLong(cursor.getColumnIndex("Id"));
            customerOrder.Status = cursor.getInt(cursor.getColumnIndex("Status"));
            customerOrder.ReceiverName = cursor.getString(cursor.getColumnIndex("ReceiverName"));
            customerOrder.CreateTime = cursor.getString(cursor.getColumnIndex("CreateTime"));
            customerOrder.AutoConfirmTime = cursor.getString(cursor.getColumnIndex("AutoConfirmTime"));
            customerOrder.CanAutoConfirm = cursor.getInt(cursor.getColumnIndex("CanAutoConfirm"));
            customerOrder.TotalPrice = cursor.getDouble(cursor.getColumnIndex("TotalPrice"));
            customerOrder.AllTotalPrice = cursor.getDouble(cursor.getColumnIndex("AllTotalPrice"));
            customerOrder.TaxAmount = cursor.getDouble(cursor.getColumnIndex("TaxAmount"));
            customerOrder.MarketId = cursor.getInt(cursor.getColumnIndex("MarketId"));
            customerOrder.Goods = getOrderGoods(customerOrder.Id);
            customerOrders.add(customerOrder);
        }
        cursor.close();
        return customerOrders;
    }

    /**
     * Returns the goods of one order in table order, matching the OrderId text against the decimal
     * form of the id.
     */
    private static ArrayList<OrderGoods> getOrderGoods(long OrderId) {
        createTable("CREATE TABLE IF NOT EXISTS OrderGoods ( " +
                "OrderId TEXT, " +
                "Id TEXT, " +
                "Url TEXT, " +
                "Image TEXT, " +
                "Price double, " +
                "GoodsName TEXT, " +
                "GoodsNumber TEXT, " +
                "StockNumber TEXT, " +
                "Status TEXT" +
                ");");
        ArrayList<OrderGoods> orderGoodses = new ArrayList<OrderGoods>();
        SQLiteDatabase db = self.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT Id, Url, Image, Price, GoodsName, GoodsNumber, StockNumber, Status " +
                "FROM OrderGoods WHERE OrderId = ?", new String[]{String.valueOf(OrderId)});
        while (cursor.moveToNext()) {
            OrderGoods orderGoods = new OrderGoods();
            orderGoods.Id = cursor.getLong(cursor.getColumnIndex("Id"));
            orderGoods.Url = cursor.getString(cursor.getColumnIndex("Url"));
            orderGoods.Image = cursor.getString(cursor.getColumnIndex("Image"));
            orderGoods.Price = cursor.getDouble(cursor.getColumnIndex("Price"));
            orderGoods.GoodsName = cursor.getString(cursor.getColumnIndex("GoodsName"));
            orderGoods.GoodsNumber = cursor.getLong(cursor.getColumnIndex("GoodsNumber"));
            orderGoods.StockNumber = cursor.getLong(cursor.getColumnIndex("StockNumber"));
            orderGoods.Status = cursor.getInt(cursor.getColumnIndex("Status"));
            orderGoodses.add(orderGoods);
        }
        cursor.close();
        return orderGoodses;
    }

    /**
     * Returns the distinct first-level variant values of a product. GROUP BY collapses duplicates,
     * and the order follows the SubGoodsId of the row SQLite keeps for each value; SubGoodsId is
     * TEXT, so "10" sorts before "9".
     */
    public static ArrayList<String> getGroupNames(String GoodsId) {
        createTable("CREATE TABLE IF NOT EXISTS GroupItems ( " +
                "goodsId TEXT, " +
                "SubGoodsId TEXT, " +
                "StockNumber TEXT, " +
                "GroupValue TEXT, " +
                "SubGroupValue TEXT" +
                ");");
        ArrayList<String> groupNames = new ArrayList<String>();
        SQLiteDatabase db = self.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT GroupValue FROM GroupItems WHERE goodsId = ? GROUP BY GroupValue " +
                "ORDER BY SubGoodsId", new String[]{GoodsId});
        while (cursor.moveToNext()) {
            // Column 0 is GroupValue, the only selected column.
            groupNames.add(cursor.getString(0));
        }
        cursor.close();
        return groupNames;
    }

    /**
     * Returns the variants under one first-level value, each with its own stock and second-level
     * value.
     */
    public static ArrayList<GroupItems> getSubGroupName(String goodsId, String groupName) {
        createTable("CREATE TABLE IF NOT EXISTS GroupItems ( " +
                "goodsId TEXT, " +
                "SubGoodsId TEXT, " +
                "StockNumber TEXT, " +
                "GroupValue TEXT, " +
                "SubGroupValue TEXT" +
                ");");
        SQLiteDatabase db = self.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM  GroupItems WHERE goodsId = ? AND  GroupValue = ?",
                new String[]{goodsId, groupName});
        return getSubGroupName(cursor);
    }

    /**
     * Maps and then closes the given cursor; callers must not use the cursor afterwards.
     */
    public static ArrayList<GroupItems> getSubGroupName(Cursor cursor) {
        ArrayList<GroupItems> groupItemses = new ArrayList<GroupItems>();
        while (cursor.moveToNext()) {
            GroupItems groupItems = new GroupItems();
            groupItems.SubGoodsId = cursor.getLong(cursor.getColumnIndex("SubGoodsId"));
            groupItems.GroupValue = cursor.getString(cursor.getColumnIndex("GroupValue"));
            groupItems.StockNumber = cursor.getLong(cursor.getColumnIndex("StockNumber"));
            groupItems.SubGroupValue = cursor.getString(cursor.getColumnIndex("SubGroupValue"));
            groupItemses.add(groupItems);
        }
        cursor.close();
        return groupItemses;
    }

    /**
     * Returns the first- and second-level group names of a product. The object is never null; its
     * names stay null when no Groups row exists, and Items is not filled here.
     */
    public static Groups getGroup(String goodsId) {
        createTable("CREATE TABLE if NOT EXISTS Groups( " +
                "goodsId TEXT, " +
                "GroupName TEXT, " +
                "SubGroupName TEXT" +
                ");");
        Groups groups = new Groups();
        SQLiteDatabase db = self.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM Groups WHERE goodsId = ?", new String[]{goodsId});
        if (cursor.moveToNext()) {
            groups.GroupName = cursor.getString(cursor.getColumnIndex("GroupName"));
            groups.SubGroupName = cursor.getString(cursor.getColumnIndex("SubGroupName"));
        }
        cursor.close();
        return groups;
    }

    /**
     * Finds the tier price for a quantity, with both ends of the range inclusive. Example: tiers 1
     * to 9 at 10.0 and 10 to 99 at 9.0 give 9.0 for a quantity of 12. It returns 0 when no tier
     * covers the quantity, and only the first matching row is used.
     */
    public static double getGoodsPrice(String goodsId, long Number) {

        createTable("CREATE TABLE IF NOT EXISTS SeriesPrice( " +
                "goodsId TEXT, " +
                "EndNumber INTEGER, " +
                "StartNumber INTEGER, " +
                "Price double " +
                ");");
        SQLiteDatabase db = self.getReadableDatabase();
        // The quantity is a long, so formatting it into the SQL only ever inserts a number; the
        // goods id stays bound.
        Cursor cursor = db.rawQuery(String.format("SELECT Price FROM  SeriesPrice WHERE " +
                "goodsId = ? AND %s BETWEEN StartNumber AND EndNumber", String.valueOf(Number)),
                new String[]{String.valueOf(goodsId)});
        double price = 0;
        if (cursor.moveToNext()) {
            price = cursor.getDouble(0);
            cursor.close();

        } else
            cursor.close();
        return price;
    }


    /**
     * Replaces the cached follow list of one type. Commodity, Shop and Market entries map their
     * different JSON fields onto the shared columns, and each row is tagged with type.getValue()
     * so the lists can share one table. Any other Type value inserts nothing.
     */
    public static void saveConcern(JSONArray result, Type type) {

        // clearConcern also creates the Concern table before the inserts below.
        clearConcern(type);
        SQLiteDatabase db = self.getWritableDatabase();
        if (result == null)
            return;
        for (int i = 0; i < result.length(); i++) {
            JSONObject object = result.optJSONObject(i);
            switch (type) {
                case Commodity:
                    db.execSQL("INSERT INTO Concern ( ConcernId, Id, Name, Image, Description, Type )" +
                                    "VALUES(?,?,?,?,?,?);",
                            new Object[]{
                                    object.optString("Id", ""), object.optString("GoodsId", ""),
                                    object.optString("GoodsName", ""), object.optString("Image", ""),
                                    object.optString("Price", ""), type.getValue()
                            });
                    break;
                case Shop:
                    db.execSQL("INSERT INTO Concern ( ConcernId, Id, Name, Image, Description, Type )" +
                                    "VALUES(?,?,?,?,?,?);",
                            new Object[]{
                                    object.optString("Id", ""), object.optString("ShopId", ""),
                                    object.optString("ShopName", ""), object.optString("Image", ""),
                                    object.optString("ShopOwner", ""), type.getValue()
                            });
                    break;
                case Market:
                    db.execSQL("INSERT INTO Concern ( ConcernId, Id, Name, Image, Description, Type )" +
                                    "VALUES(?,?,?,?,?,?);",
                            new Object[]{
                                    object.optString("Id", ""), object.optString("MarketId", ""),
                                    object.optString("MarketName", ""), object.optString("Image", ""),
                                    object.optString("Address", ""), type.getValue()
                            });
                    break;
            }
        }
    }

    /**
     * Deletes only the rows of the given type, keyed by type.getValue().
     */
    public static void clearConcern(Type type) {
        createTable("CREATE TABLE IF NOT EXISTS Concern ( " +
                "ConcernId long, " +
                "Id long, " +
                "Name TEXT, " +
                "Image TEXT, " +
                "Description TEXT, " +
                "Type TEXT" +
                ");");
        deleteTable("DELETE FROM Concern WHERE Type = ?", type.getValue());
    }

    /**
     * Reads one type's follow list, binding the type value as text.
     */
    public static ArrayList<Concern> getConcern(Type type) {
        createTable("CREATE TABLE IF NOT EXISTS Concern ( " +
                "ConcernId long, " +
                "Id long, " +
                "Name TEXT, " +
                "Image TEXT, " +
                "Description TEXT, " +
                "Type TEXT" +
                ");");
        ArrayList<Concern> concerns = new ArrayList<Concern>();
        SQLiteDatabase db = self.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT ConcernId, Id, Name, Image, Description FROM Concern WHERE Type = ?", new String[]{String.valueOf(type.getValue())});
        while (cursor.moveToNext()) {
            Concern concern = new Concern();
            concern.ConcernId = cursor.getLong(cursor.getColumnIndex("ConcernId"));
            concern.Id = cursor.getLong(cursor.getColumnIndex("Id"));
            concern.Name = cursor.getString(cursor.getColumnIndex("Name"));
            concern.Image = cursor.getString(cursor.getColumnIndex("Image"));
            // Strips the literal "null" that optString writes for JSON nulls, and with it any
            // "null" inside the text.
            concern.Description = cursor.getString(cursor.getColumnIndex("Description")).replaceAll("null", "");
            concerns.add(concern);
        }
        cursor.close();
        return concerns;
    }

    /**
     * Creates the Account table if needed and removes the stored account row.
     */
    public static void clearAccount() {
        createTable("CREATE TABLE IF NOT EXISTS Account ( " +
                "UserId TEXT, " +
                "UserType int, " +
                "UserName TEXT, " +
                "Avatar TEXT, " +
                "OrderNumber TEXT, " +
                "ConcernNumber TEXT" +
                ");");
        deleteTable("DELETE FROM Account");
    }

    /**
     * Creates the Address table if needed and removes every stored address.
     */
    public static void clearAddresses() {
        createTable("CREATE TABLE IF NOT EXISTS Address ( " +
                "Id TEXT, " +
                "ReceiverName TEXT, " +
                "Email TEXT, " +
                "Telephone TEXT, " +
                "Mobile TEXT, " +
                "Province TEXT, " +
                "City TEXT, " +
                "County TEXT, " +
                "DetailedAddress TEXT, " +
                "AddressAliasName TEXT, " +
                "IsDefault TEXT " +
                ");");
        deleteTable("DELETE FROM Address");
    }

    /**
     * Returns the first cached review of type 0 for a product, or null when there is none; the
     * type is bound as the literal "0".
     */
    public static GoodsEvaluate getGoodsEvaluate(String goodsId) {
        createTable("CREATE TABLE IF NOT EXISTS GoodsEvaluate ( " +
                "evaluateType int, " +
                "goodsId TEXT, " +
                "ShopId TEXT, " +
                "Comments TEXT, " +
                "EvaluateTime TEXT, " +
                "Image TEXT, " +
                "AddEvaluateTime TEXT, " +
                "AddEvaluateDatails TEXT, " +
                "NickeyName TEXT, " +
                "EvaluateScore INTEGER, " +
                "UserId TEXT" +
                ");");
        GoodsEvaluate goodsEvaluate = null;
        SQLiteDatabase db = self.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT goodsId,ShopId,Comments,EvaluateTime,Image," +
                        "AddEvaluateTime,AddEvaluateDatails,NickeyName,EvaluateScore,UserId " +
                        "FROM GoodsEvaluate WHERE goodsId = ? AND evaluateType = ?;",
                new String[]{String.valueOf(goodsId), "0"});
        if (cursor.moveToNext()) {
            goodsEvaluate = new GoodsEvaluate();
            goodsEvaluate.ShopId = cursor.getLong(cursor.getColumnIndex("ShopId"));
            goodsEvaluate.Comments = cursor.getString(cursor.getColumnIndex("Comments"));
            goodsEvaluate.EvaluateTime = cursor.getString(cursor.getColumnIndex("EvaluateTime"));
            goodsEvaluate.Image = cursor.getString(cursor.getColumnIndex("Image"));
            goodsEvaluate.AddEvaluateTime = cursor.getString(cursor.getColumnIndex("AddEvaluateTime"));
            goodsEvaluate.AddEvaluateDatails = cursor.getString(cursor.getColumnIndex("AddEvaluateDatails"));
            goodsEvaluate.NickeyName = cursor.getString(cursor.getColumnIndex("NickeyName"));
            goodsEvaluate.EvaluateScore = cursor.getInt(cursor.getColumnIndex("EvaluateScore"));
            goodsEvaluate.UserId = cursor.getLong(cursor.getColumnIndex("UserId"));
        }
        cursor.close();
        return goodsEvaluate;
    }

    /**
     * Reads all cached consumption records in table order.
     */
    public static ArrayList<RecordsConsumption> getRecordsConsumption() {

        createTable("CREATE TABLE IF NOT EXISTS RecordsConsumption( " +
                "OrderId TEXT, " +
                "Amount double, " +
                "Remarks TEXT, " +
                "ConsumptionTime TEXT" +
                ");");
        ArrayList<RecordsConsumption> recordsConsumptions = new ArrayList<RecordsConsumption>();

        SQLiteDatabase db = self.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT OrderId, Amount, Remarks, ConsumptionTime FROM " +
                " RecordsConsumption;", null);
        while (cursor.moveToNext()) {
            RecordsConsumption recordsConsumption = new RecordsConsumption();
            recordsConsumption.OrderId = cursor.getString(cursor.getColumnIndex("OrderId"));
            recordsConsumption.Amount = cursor.getDouble(cursor.getColumnIndex("Amount"));
            recordsConsumption.Remarks = cursor.getString(cursor.getColumnIndex("Remarks"));
            recordsConsumption.ConsumptionTime = cursor.getString(cursor.getColumnIndex("ConsumptionTime"));
            recordsConsumptions.add(recordsConsumption);
        }
        cursor.close();
        return recordsConsumptions;
    }

    /**
     * Replaces the consumption records. Times are reformatted through
     * StringHelper.timestampFormatDateTime before storage, and a null array leaves the table
     * empty.
     */
    public static void saveRecordsConsumption(JSONArray result) {
        clearRecordsConsumption();
        SQLiteDatabase db = self.getWritableDatabase();
        if (result == null)
            return;
        for (int i = 0; i < result.length(); i++) {
            JSONObject object = result.optJSONObject(i);
            db.execSQL("INSERT INTO RecordsConsumption ( OrderId, Amount, Remarks, ConsumptionTime)" +
                            "VALUES (?,?,?,?);",
                    new Object[]{
                            object.optString("OrderId", ""), object.optString("Amount", ""),
                            object.optString("Remarks", ""), StringHelper.timestampFormatDateTime(object.optString("ConsumptionTime", ""))
                    });
        }
    }

    /**
     * Creates the RecordsConsumption table if needed and deletes every row.
     */
    public static void clearRecordsConsumption() {
        createTable("CREATE TABLE IF NOT EXISTS RecordsConsumption( " +
                "OrderId TEXT, " +
                "Amount double, " +
                "Remarks TEXT, " +
                "ConsumptionTime TEXT" +
                ");");
        deleteTable("DELETE FROM RecordsConsumption");
    }

    /**
     * Replaces the purse history; clearElectronisPurse creates the table first, and the double
     * columns convert numeric strings to reals.
     */
    public static void saveElectronisPurse(JSONArray result) {
        clearElectronisPurse();
        SQLiteDatabase db = self.getWritableDatabase();
        if (result == null)
            return;
        for (int i = 0; i < result.length(); i++) {
            JSONObject object = result.optJSONObject(i);
            db.execSQL("INSERT INTO ElectronisPurse ( Income, Outgo, Balance, Remarks, HappenTime)" +
                            "VALUES (?,?,?,?,?);",
                    new Object[]{
                            object.optString("Income", ""), object.optString("Outgo", ""),
                            object.optString("Balance", ""), object.optString("Remarks", ""),
                            StringHelper.timestampFormatDateTime(object.optString("HappenTime", ""))
                    });
        }
    }

    /**
     * Creates the ElectronisPurse table if needed and empties it.
     */
    public static void clearElectronisPurse() {
        createTable("CREATE TABLE IF NOT EXISTS ElectronisPurse ( " +
                "Income double, " +
                "Outgo double, " +
                "Balance double, " +
                "Remarks TEXT, " +
                "HappenTime TEXT" +
                ");");
        deleteTable("DELETE FROM ElectronisPurse");
    }

    /**
     * Reads all purse entries in table order.
     */
    public static ArrayList<ElectronisPurse> getElectronisPurse() {
        createTable("CREATE TABLE IF NOT EXISTS ElectronisPurse ( " +
                "Income double, " +
                "Outgo double, " +
                "Balance double, " +
                "Remarks TEXT, " +
                "HappenTime TEXT" +
                ");");
        ArrayList<ElectronisPurse> electronisPurses = new ArrayList<ElectronisPurse>();
        SQLiteDatabase db = self.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT Income, Outgo, Balance, Remarks, HappenTime FROM ElectronisPurse;", null);
        while (cursor.moveToNext()) {
            ElectronisPurse electronisPurse = new ElectronisPurse();
            electronisPurse.Income = cursor.getDouble(cursor.getColumnIndex("Income"));
            electronisPurse.Outgo = cursor.getDouble(cursor.getColumnIndex("Outgo"));
            electronisPurse.Balance = cursor.getDouble(cursor.getColumnIndex("Balance"));
            electronisPurse.Remarks = cursor.getString(cursor.getColumnIndex("Remarks"));
            electronisPurse.HappenTime = cursor.getString(cursor.getColumnIndex("HappenTime"));
            electronisPurses.add(electronisPurse);
        }
        cursor.close();
        return electronisPurses;
    }

    /**
     * Replaces the WSB history. The columns are TEXT, so amounts are kept as strings and parsed
     * again by getWSBRecords.
     */
    public static void saveWSBRecords(JSONArray result) {
        clearWSBRecords();
        SQLiteDatabase db = self.getWritableDatabase();
        if (result == null)
            return;
        for (int i = 0; i < result.length(); i++) {
            JSONObject object = result.optJSONObject(i);
            db.execSQL("INSERT INTO WSBRecords ( GainWSB , ConsumeWSB , Balance , Remarks , HappenTime )" +
                            "VALUES(?,?,?,?,?);",
                    new Object[]{
                            object.optString("GainWSB", ""), object.optString("ConsumeWSB", ""),
                            object.optString("Balance", ""), object.optString("Remarks", ""),
                            StringHelper.timestampFormatDateTime(object.optString("HappenTime", ""))
                    });
        }
    }

    /**
     * Creates the WSBRecords table if needed and empties it.
     */
    public static void clearWSBRecords() {
        createTable("CREATE TABLE IF NOT EXISTS WSBRecords ( " +
                "GainWSB TEXT, " +
                "ConsumeWSB TEXT, " +
                "Balance TEXT, " +
                "Remarks TEXT, " +
                "HappenTime TEXT" +
                ");");
        deleteTable("DELETE FROM WSBRecords");

    }

    /**
     * Reads all WSB entries; getDouble parses the stored text amounts.
     */
    public static ArrayList<WSBRecords> getWSBRecords() {
        createTable("CREATE TABLE IF NOT EXISTS WSBRecords ( " +
                "GainWSB TEXT, " +
                "ConsumeWSB TEXT, " +
                "Balance TEXT, " +
                "Remarks TEXT, " +
                "HappenTime TEXT" +
                ");");
        ArrayList<WSBRecords> wsbRecordses = new ArrayList<WSBRecords>();
        SQLiteDatabase db = self.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT GainWSB, ConsumeWSB, Balance, Remarks, HappenTime FROM WSBRecords;", null);
        while (cursor.moveToNext()) {
            WSBRecords wsbRecords = new WSBRecords();
            wsbRecords.GainWSB = cursor.getDouble(cursor.getColumnIndex("GainWSB"));
            wsbRecords.ConsumeWSB = cursor.getDouble(cursor.getColumnIndex("ConsumeWSB"));
            wsbRecords.Balance = cursor.getDouble(cursor.getColumnIndex("Balance"));
            wsbRecords.Remarks = cursor.getString(cursor.getColumnIndex("Remarks"));
            wsbRecords.HappenTime = cursor.getString(cursor.getColumnIndex("HappenTime"));
            wsbRecordses.add(wsbRecords);
        }
        cursor.close();
        return wsbRecordses;
    }

    /**
     * Replaces the points history; clearIntegral creates the table before the inserts.
     */
    public static void saveIntegral(JSONArray result) {

        clearIntegral();
        SQLiteDatabase db = self.getWritableDatabase();
        if (result == null)
            return;
        for (int i = 0; i < result.length(); i++) {
            JSONObject object = result.optJSONObject(i);
            db.execSQL("INSERT INTO Integral( GainScore, ConsumeScore, Remarks, HappenTime)" +
                            "VALUES(?,?,?,?);",
                    new Object[]{
                            object.optString("GainScore", ""), object.optString("ConsumeScore", ""),
                            object.optString("Remarks", ""), StringHelper.timestampFormatDateTime(object.optString("HappenTime", ""))
                    });
        }

    }

    /**
     * Creates the Integral table if needed and empties it.
     */
    public static void clearIntegral() {
        createTable("CREATE TABLE IF NOT EXISTS Integral( " +
                "GainScore TEXT, " +
                "ConsumeScore TEXT, " +
                "Remarks TEXT, " +
                "HappenTime TEXT" +
                ");");
        deleteTable("DELETE FROM Integral");
    }

    /**
     * Reads all points entries; scores are stored as text and parsed with getLong.
     */
    public static ArrayList<Integral> getIntegral() {
        createTable("CREATE TABLE IF NOT EXISTS Integral( " +
                "GainScore TEXT, " +
                "ConsumeScore TEXT, " +
                "Remarks TEXT, " +
                "HappenTime TEXT" +
                ");");
        ArrayList<Integral> integrals = new ArrayList<Integral>();
        SQLiteDatabase db = self.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT GainScore, ConsumeScore, Remarks, HappenTime FROM Integral;", null);
        while (cursor.moveToNext()) {
            Integral integral = new Integral();
            integral.GainScore = cursor.getLong(cursor.getColumnIndex("GainScore"));
            integral.ConsumeScore = cursor.getLong(cursor.getColumnIndex("ConsumeScore"));
            integral.Remarks = cursor.getString(cursor.getColumnIndex("Remarks"));
            integral.HappenTime = cursor.getString(cursor.getColumnIndex("HappenTime"));
            integrals.add(integral);
        }
        cursor.close();
        return integrals;
    }

    /**
     * Replaces the list of orders awaiting comments, reformatting CreateTime through
     * StringHelper.timestampFormatDateTime.
     */
    public static void saveOrdersComments(JSONArray result) {
        clearOrdersComments();
        SQLiteDatabase db = self.getWritableDatabase();
        if (result == null)
            return;
        for (int i = 0; i < result.length(); i++) {
            JSONObject object = result.optJSONObject(i);
            db.execSQL("INSERT INTO OrdersComment ( Id , GoodsId , GoodsName , Image , Url , " +
                            "Status , CreateTime )" +
                            "VALUES(?,?,?,?,?,?,?);",
                    new Object[]{
                            object.optString("Id", ""), object.optString("GoodsId", ""),
                            object.optString("GoodsName", ""), object.optString("Image", ""),
                            object.optString("Url", ""), object.optString("Status", ""),
                            StringHelper.timestampFormatDateTime(object.optString("CreateTime", ""))
                    });
        }
    }

    /**
     * Creates the OrdersComment table if needed and empties it.
     */
    public static void clearOrdersComments() {
        createTable("CREATE TABLE IF NOT EXISTS OrdersComment ( " +
                "Id INTEGER, " +
                "GoodsId INTEGER, " +
                "GoodsName TEXT, " +
                "Image TEXT, " +
                "Url TEXT, " +
                "Status INTEGER, " +
                "CreateTime TEXT" +
                ");");
        deleteTable("DELETE FROM OrdersComment");
    }

    /**
     * Reads all cached comment entries; Id and GoodsId are returned as strings even though their
     * columns have INTEGER affinity.
     */
    public static ArrayList<OrdersComment> getOrdersComments() {
        createTable("CREATE TABLE IF NOT EXISTS OrdersComment ( " +
                "Id INTEGER, " +
                "GoodsId INTEGER, " +
                "GoodsName TEXT, " +
                "Image TEXT, " +
                "Url TEXT, " +
                "Status INTEGER, " +
                "CreateTime TEXT" +
                ");");
        ArrayList<OrdersComment> ordersComments = new ArrayList<OrdersComment>();
        SQLiteDatabase db = self.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT  Id , GoodsId , GoodsName , Image , Url , Status , " +
                "CreateTime FROM OrdersComment;", null);
        while (cursor.moveToNext()) {
            OrdersComment ordersComment = new OrdersComment();
            ordersComment.Id = cursor.getString(cursor.getColumnIndex("Id"));
            ordersComment.GoodsId = cursor.getString(cursor.getColumnIndex("GoodsId"));
            ordersComment.GoodsName = cursor.getString(cursor.getColumnIndex("GoodsName"));
            ordersComment.Image = cursor.getString(cursor.getColumnIndex("Image"));
            ordersComment.Url = cursor.getString(cursor.getColumnIndex("Url"));
            ordersComment.Status = cursor.getInt(cursor.getColumnIndex("Status"));
            ordersComment.CreateTime = cursor.getString(cursor.getColumnIndex("CreateTime"));
            ordersComments.add(ordersComment);
        }
        cursor.close();
        return ordersComments;
    }

    /**
     * Service type 1 is used by the returned-order wrappers, 2 by complaints and 3 by suggestions;
     * all three share the ServiceOrder and ServiceGoods tables.
     */
    public static void saveReturnedOrder(JSONArray orders) {
        saveServiceOrder(orders, 1);
    }

    /**
     * Replaces all orders of one service type. For each incoming order, its goods of that type are
     * cleared and rewritten, so goods of orders missing from the new list are not removed.
     * Everything runs in one transaction; a failing order insert is swallowed while its goods are
     * still saved.
     */
    public static void saveServiceOrder(JSONArray orders, int ServiceType) {
        clearServiceOrder(ServiceType);
        SQLiteDatabase db = self.getWritableDatabase();
        db.beginTransaction();
        if (orders != null) {
            for (int i = 0; i < orders.length(); i++) {
                JSONObject object = orders.optJSONObject(i);
                String orderId = object.optString("Id", "");
                // This per-order clear also creates ServiceGoods before saveServiceGoods inserts
                // into it.
                clearServiceGoods(orderId, ServiceType);
                try {
                    db.execSQL("INSERT INTO ServiceOrder(Id ,Status ,CreateTime ,ServiceType ) VALUES (?,?,?,?);",
                            new Object[]{
                                    orderId, object.optString("Status", ""), StringHelper.timestampFormatDateTime(object.optString("CreateTime", "")),
                                    ServiceType
                            });
                } catch (SQLException e) {
                }
                JSONArray goodses = object.optJSONArray("Goods");
                saveServiceGoods(goodses, orderId, ServiceType);
            }
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Inserts the goods of one service order tagged with the service type. Its own statements run
     * on the same connection, so they join the caller's transaction.
     */
    private static void saveServiceGoods(JSONArray goodses, String orderId, int serviceType) {
        SQLiteDatabase db = self.getWritableDatabase();
        if (goodses == null)
            return;
        for (int i = 0; i < goodses.length(); i++) {
            JSONObject jsonObject = goodses.optJSONObject(i);
            db.execSQL("INSERT INTO ServiceGoods ( Id, Url, Image, OrderId, GoodsName, " +
                            "CanApply, ServiceType )" +
                            "VALUES(?,?,?,?,?,?,?);",
                    new Object[]{
                            jsonObject.optString("Id", ""), jsonObject.optString("Url", ""),
                            jsonObject.optString("Image", ""), orderId, jsonObject.optString("GoodsName", ""),
                            jsonObject.optString("CanApply", ""), serviceType
                    });
        }
    }

    /**
     * Creates the ServiceOrder table if needed and deletes one service type's orders; the int
     * binds as an integer and is compared against the TEXT column as text.
     */
    public static void clearServiceOrder(int ServiceType) {
        createTable("Create Table IF NOT EXISTS ServiceOrder(Id TEXT,Status TEXT,CreateTime TEXT,ServiceType TEXT);");
        deleteTable("DELETE FROM ServiceOrder WHERE ServiceType = ?", ServiceType);
    }

    /**
     * Deletes the goods of one order for one service type only.
     */
    private static void clearServiceGoods(String OrderId, int ServiceType) {
        createTable("CREATE TABLE IF NOT EXISTS ServiceGoods( " +
                "Id TEXT, " +
                "Url TEXT, " +
                "Image TEXT, " +
                "OrderId TEXT, " +
                "GoodsName TEXT, " +
                "CanApply TEXT, " +
                "ServiceType TEXT" +
                ");");
        deleteTable("DELETE FROM ServiceGoods WHERE OrderId = ? AND ServiceType = ?", OrderId, ServiceType);
    }

    /**
     * Reads the orders of one service type and loads each order's goods with a further query.
     */
    public static ArrayList<CustomerOrder> getServiceOrder(int serviceType) {
        createTable("Create Table IF NOT EXISTS ServiceOrder(Id TEXT,Status TEXT,CreateTime TEXT,ServiceType TEXT);");
        ArrayList<CustomerOrder> customerOrders = new ArrayList<CustomerOrder>();
        SQLiteDatabase db = self.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT Id, Status, CreateTime, ServiceType FROM ServiceOrder WHERE ServiceType = ?", new String[]{String.valueOf(serviceType)});
        while (cursor.moveToNext()) {
            CustomerOrder customerOrder = new CustomerOrder();
            customerOrder.Id = cursor.getLong(cursor.getColumnIndex("Id"));
            // Status is stored as text and parsed with getInt.
            customerOrder.Status = cursor.getInt(cursor.getColumnIndex("Status"));
            customerOrder.CreateTime = cursor.getString(cursor.getColumnIndex("CreateTime"));
            customerOrder.Goods = getServiceGoods(customerOrder.Id, serviceType);
            customerOrders.add(customerOrder);
        }
        cursor.close();
        return customerOrders;
    }

    /**
     * Returns the goods of one service order. CanApply is true only for the exact text "true" as
     * saved from the server.
     */
    public static ArrayList<OrderGoods> getServiceGoods(long orderId, int serviceType) {
        createTable("CREATE TABLE IF NOT EXISTS ServiceGoods( " +
                "Id TEXT, " +
                "Url TEXT, " +
                "Image TEXT, " +
                "OrderId TEXT, " +
                "GoodsName TEXT, " +
                "CanApply TEXT, " +
                "ServiceType TEXT" +
                ");");
        ArrayList<OrderGoods> orderGoodses = new ArrayList<OrderGoods>();
        SQLiteDatabase db = self.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT Id, Url, Image, OrderId, GoodsName, CanApply, ServiceType FROM ServiceGoods WHERE OrderId = ? AND ServiceType = ?",
                new String[]{String.valueOf(orderId), String.valueOf(serviceType)});
        while (cursor.moveToNext()) {
            OrderGoods orderGoods = new OrderGoods();
            orderGoods.Id = cursor.getLong(cursor.getColumnIndex("Id"));
            orderGoods.Url = cursor.getString(cursor.getColumnIndex("Url"));
            orderGoods.Image = cursor.getString(cursor.getColumnIndex("Image"));
            orderGoods.GoodsName = cursor.getString(cursor.getColumnIndex("GoodsName"));
            orderGoods.CanApply = "true".equals(cursor.getString(cursor.getColumnIndex("CanApply")));
            orderGoodses.add(orderGoods);
        }
        cursor.close();
        return orderGoodses;
    }

    /**
     * Clears the type 1 service orders; their goods rows are left in place.
     */
    public static void clearReturnedOrder() {
        clearServiceOrder(1);
    }

    /**
     * Reads the type 1 service orders.
     */
    public static ArrayList<CustomerOrder> getReturnedOrder() {
        return getServiceOrder(1);
    }

    /**
     * Marks one goods of a service order as no longer applicable. false binds as 0, stored as "0"
     * in the TEXT column, which getServiceGoods reads as false because it is not "true".
     */
    public static void setCanApply(long orderId, String goodsId) {
        String sql = "UPDATE ServiceGoods SET CanApply = ? WHERE OrderId = ? AND Id = ?";
        self.getWritableDatabase().execSQL(sql, new Object[]{false, orderId, goodsId});
    }

    /**
     * Sets the selected flag on one cart line, or on every line when GoodsCartId is null. In the
     * null case the placeholder receives NULL, "1 = NULL" is NULL, and "OR 1 = 1" makes the
     * condition true for every row, so one two-argument array serves both forms. The Boolean binds
     * as 1 or 0.
     */
    public static void setGoodsSelected(String GoodsCartId, boolean selected) {
        String sql = "UPDATE ShoppingCart SET Selected = ? " + "WHERE " + (GoodsCartId != null ? "GoodsCartId = ?" : "1 = ? OR 1 = 1");
        self.getWritableDatabase().execSQL(sql, new Object[]{selected, GoodsCartId});
    }

    /**
     * Reads all cached exchange records in table order.
     */
    public static ArrayList<ReturnedGoods> getExchangeRecords() {
        createTable("CREATE TABLE IF NOT EXISTS ExchangeRecord( " +
                "Id INTEGER, " +
                "OrderId INTEGER," +
                "OrderStatus, INTEGER, " +
                "GoodsName TEXT, " +
                "Image TEXT, " +
                "Url TEXT, " +
                "ApplyTime TEXT, " +
                "Status TEXT)");
        ArrayList<ReturnedGoods> returnedGoodses = new ArrayList<ReturnedGoods>();
        SQLiteDatabase db = self.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT Id, OrderId, OrderStatus, GoodsName, Image, Url, ApplyTime, Status FROM ExchangeRecord", null);
        while (cursor.moveToNext()) {
            ReturnedGoods returnedGoods = new ReturnedGoods();
            returnedGoods.Id = cursor.getLong(cursor.getColumnIndex("Id"));
            returnedGoods.OrderId = cursor.getLong(cursor.getColumnIndex("OrderId"));
            returnedGoods.OrderStatus = cursor.getInt(cursor.getColumnIndex("OrderStatus"));
            returnedGoods.GoodsName = cursor.getString(cursor.getColumnIndex("GoodsName"));
            returnedGoods.Image = cursor.getString(cursor.getColumnIndex("Image"));
            returnedGoods.Url = cursor.getString(cursor.getColumnIndex("Url"));
            returnedGoods.ApplyTime = cursor.getString(cursor.getColumnIndex("ApplyTime"));
            returnedGoods.Status = cursor.getInt(cursor.getColumnIndex("Status"));
            returnedGoodses.add(returnedGoods);
        }
        cursor.close();
        return returnedGoodses;
    }

    /**
     * Creates the ExchangeRecord table if needed and empties it.
     */
    public static void clearExchangeRecords() {
        createTable("CREATE TABLE IF NOT EXISTS ExchangeRecord( " +
                "Id INTEGER, " +
                "OrderId INTEGER," +
                "OrderStatus, INTEGER, " +
                "GoodsName TEXT, " +
                "Image TEXT, " +
                "Url TEXT, " +
                "ApplyTime TEXT, " +
                "Status TEXT)");
        deleteTable("DELETE FROM ExchangeRecord");
    }

    /**
     * Replaces the exchange records, reformatting ApplyTime before storage; a null array leaves
     * the table empty.
     */
    public static void saveExchangeRecords(JSONArray result) {
        clearExchangeRecords();

        SQLiteDatabase db = self.getWritableDatabase();
        if (result == null)
            return;

        for (int i = 0; i < result.length(); i++) {
            JSONObject jsonObject = result.optJSONObject(i);
            db.execSQL("INSERT INTO ExchangeRecord " +
                            "( Id, OrderId, OrderStatus, GoodsName, Image, Url, ApplyTime, Status)" +
                            "VALUES (?,?,?,?,?,?,?,?);",
                    new Object[]{
                            jsonObject.optString("Id", ""), jsonObject.optString("OrderId", ""), jsonObject.optString("OrderStatus", ""),
                            jsonObject.optString("GoodsName", ""), jsonObject.optString("Image", ""),
                            jsonObject.optString("Url", ""), StringHelper.timestampFormatDateTime(jsonObject.optString("ApplyTime", "")),
                            jsonObject.optString("Status", "")
                    });
        }
    }

    /**
     * Reads all cached return records. IsSecond and HadReceived are true only for the exact text
     * "true".
     */
    public static ArrayList<ReturnedGoods> getReturnRecords() {
        createTable("CREATE TABLE IF NOT EXISTS ReturnRecord( " +
                "Id INTEGER, " +
                "OrderId INTEGER, " +
                "GoodsName TEXT, " +
                "Image TEXT, " +
                "Url TEXT, " +
                "ApplyTime TEXT, " +
                "Status TEXT, " +
                "OrderStatus TEXT, " +
                "IsSecond TEXT, " +
                "HadReceived TEXT " +
                ")");
        ArrayList<ReturnedGoods> returnedGoodses = new ArrayList<ReturnedGoods>();
        SQLiteDatabase db = self.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT Id, OrderId, GoodsName, Image, Url, ApplyTime, " +
                "Status, OrderStatus, IsSecond, HadReceived FROM ReturnRecord", null);
        while (cursor.moveToNext()) {
            ReturnedGoods returnedGoods = new ReturnedGoods();
            returnedGoods.Id = cursor.getLong(cursor.getColumnIndex("Id"));
            returnedGoods.OrderId = cursor.getLong(cursor.getColumnIndex("OrderId"));
            returnedGoods.GoodsName = cursor.getString(cursor.getColumnIndex("GoodsName"));
            returnedGoods.Image = cursor.getString(cursor.getColumnIndex("Image"));
            returnedGoods.Url = cursor.getString(cursor.getColumnIndex("Url"));
            returnedGoods.ApplyTime = cursor.getString(cursor.getColumnIndex("ApplyTime"));
            returnedGoods.Status = cursor.getInt(cursor.getColumnIndex("Status"));
            returnedGoods.OrderStatus = cursor.getInt(cursor.getColumnIndex("OrderStatus"));
            returnedGoods.IsSecond = "true".equals(cursor.getString(cursor.getColumnIndex("IsSecond")));
            returnedGoods.HadReceived = "true".equals(cursor.getString(cursor.getColumnIndex("HadReceived")));
            returnedGoodses.add(returnedGoods);
        }
        cursor.close();
        return returnedGoodses;
    }

    /**
     * Creates the ReturnRecord table if needed and empties it.
     */
    public static void clearReturnRecords() {
        createTable("CREATE TABLE IF NOT EXISTS ReturnRecord( " +
                "Id INTEGER, " +
                "OrderId INTEGER, " +
                "GoodsName TEXT, " +
                "Image TEXT, " +
                "Url TEXT, " +
                "ApplyTime TEXT, " +
                "Status TEXT, " +
                "OrderStatus TEXT, " +
                "IsSecond TEXT, " +
                "HadReceived TEXT " +
                ")");
        deleteTable("DELETE FROM ReturnRecord");
    }

    /**
     * Replaces the return records in one transaction, skipping rows that fail to insert.
     */
    public static void saveReturnRecords(JSONArray result) {
        clearReturnRecords();
        SQLiteDatabase db = self.getWritableDatabase();
        db.beginTransaction();
        if (result != null) {
            for (int i = 0; i < result.length(); i++) {
                JSONObject object = result.optJSONObject(i);
                try {
                    db.execSQL("INSERT INTO ReturnRecord ( Id, OrderId, GoodsName, " +
                                    "Image, Url, ApplyTime, Status, OrderStatus, IsSecond, HadReceived )" +
                                    "VALUES(?,?,?,?,?,?,?,?,?,?);",
                            new Object[]{
                                    object.optString("Id", ""), object.optString("OrderId", ""),
                                    object.optString("GoodsName", ""), object.optString("Image", ""),
                                    object.optString("Url", ""), StringHelper.timestampFormatDateTime(object.optString("ApplyTime", ""))
                                    , object.optString("Status", ""), object.optString("OrderStatus", ""),
                                    object.optString("IsSecond", ""), object.optString("HadReceived", "")
                            });
                } catch (SQLException e) {
                }
            }
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Reads the type 2 service orders.
     */
    public static ArrayList<CustomerOrder> getComplaintsOrder() {
        return getServiceOrder(2);
    }

    /**
     * Saves the type 2 service orders.
     */
    public static void saveComplaintsOrder(JSONArray orders) {
        saveServiceOrder(orders, 2);
    }

    /**
     * Replaces the complaint records in one transaction; a failing row is skipped and the rest
     * commit.
     */
    public static void saveComplaintRecords(JSONArray result) {
        clearComplaintRecords();
        SQLiteDatabase db = self.getWritableDatabase();
        db.beginTransaction();
        if (result != null) {
            for (int i = 0; i < result.length(); i++) {
                JSONObject object = result.optJSONObject(i);
                try {
                    db.execSQL("INSERT INTO ComplaintRecord ( Id , OrderId , ComplainType , Detail , Status , CreateTime )" +
                                    "VALUES(?,?,?,?,?,?);",
                            new Object[]{object.optString("Id", ""), object.optString("OrderId", ""),
                                    object.optString("ComplainType", ""), object.optString("Detail", ""),
                                    object.optString("Status", ""), StringHelper.timestampFormatDateTime(object.optString("CreateTime", ""))
                            });
                } catch (SQLException e) {
                }
            }
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Creates the ComplaintRecord table if needed and empties it.
     */
    public static void clearComplaintRecords() {
        createTable("CREATE TABLE IF NOT EXISTS ComplaintRecord ( " +
                "Id INTEGER, " +
                "OrderId INTEGER, " +
                "ComplainType TEXT, " +
                "Detail TEXT, " +
                "Status INTEGER, " +
                "CreateTime TEXT" +
                ");");
        deleteTable("DELETE FROM ComplaintRecord");
    }

    /**
     * Reads all cached complaint records in table order.
     */
    public static ArrayList<ComplaintRecord> getComplaintRecords() {
        createTable("CREATE TABLE IF NOT EXISTS ComplaintRecord ( " +
                "Id INTEGER, " +
                "OrderId INTEGER, " +
                "ComplainType TEXT, " +
                "Detail TEXT, " +
                "Status INTEGER, " +
                "CreateTime TEXT" +
                ");");
        ArrayList<ComplaintRecord> complaintRecords = new ArrayList<ComplaintRecord>();
        SQLiteDatabase db = self.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT Id, OrderId, ComplainType, Detail, Status, " +
                "CreateTime FROM ComplaintRecord", null);
        while (cursor.moveToNext()) {
            ComplaintRecord complaintRecord = new ComplaintRecord();
            complaintRecord.Id = cursor.getLong(cursor.getColumnIndex("Id"));
            complaintRecord.OrderId = cursor.getLong(cursor.getColumnIndex("OrderId"));
            complaintRecord.ComplainType = cursor.getString(cursor.getColumnIndex("ComplainType"));
            complaintRecord.Detail = cursor.getString(cursor.getColumnIndex("Detail"));
            complaintRecord.Status = cursor.getInt(cursor.getColumnIndex("Status"));
            complaintRecord.CreateTime = cursor.getString(cursor.getColumnIndex("CreateTime"));
            complaintRecords.add(complaintRecord);
        }
        cursor.close();
        return complaintRecords;
    }

    /**
     * Saves the type 3 service orders.
     */
    public static void saveSuggestOrder(JSONArray orders) {
        saveServiceOrder(orders, 3);
    }

    /**
     * Clears the type 3 service orders.
     */
    public static void clearSuggestOrder() {
        clearServiceOrder(3);
    }

    /**
     * Reads the type 3 service orders.
     */
    public static ArrayList<CustomerOrder> getSuggestOrder() {
        return getServiceOrder(3);
    }

    /**
     * Replaces the suggestion records in one transaction; a failing row is skipped.
     */
    public static void saveRecommendRecords(JSONArray result) {
        clearRecommendRecords();
        SQLiteDatabase db = self.getWritableDatabase();
        db.beginTransaction();
        if (result != null) {
            for (int i = 0; i < result.length(); i++) {
                JSONObject object = result.optJSONObject(i);
                try {
                    db.execSQL("INSERT INTO RecommendRecord ( Id , OrderId , SuggestionType , Detail , Status , CreateTime )" +
                                    "VALUES(?,?,?,?,?,?);",
                            new Object[]{
                                    object.optString("Id", ""), object.optString("OrderId", ""),
                                    object.optString("SuggestionType", ""), object.optString("Detail", ""),
                                    object.optString("Status", ""), StringHelper.timestampFormatDateTime(object.optString("CreateTime", ""))
                            });
                } catch (SQLException e) {
                }
            }
        }
        db.setTransactionSuccessful();
        db.endTransaction();

    }

    /**
     * Creates the RecommendRecord table if needed and empties it.
     */
    public static void clearRecommendRecords() {
        createTable("CREATE TABLE IF NOT EXISTS RecommendRecord ( " +
                "Id INTEGER, " +
                "OrderId INTEGER, " +
                "SuggestionType TEXT, " +
                "Detail TEXT, " +
                "Status INTEGER, " +
                "CreateTime TEXT" +
                ");");
        deleteTable("DELETE FROM RecommendRecord");
    }

    /**
     * Reads all cached suggestion records in table order.
     */
    public static ArrayList<RecommendRecord> getRecommendRecords() {
        createTable("CREATE TABLE IF NOT EXISTS RecommendRecord ( " +
                "Id INTEGER, " +
                "OrderId INTEGER, " +
                "SuggestionType TEXT, " +
                "Detail TEXT, " +
                "Status INTEGER, " +
                "CreateTime TEXT" +
                ");");
        ArrayList<RecommendRecord> recommendRecords = new ArrayList<RecommendRecord>();
        SQLiteDatabase db = self.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT Id, OrderId, SuggestionType, Detail, Status, " +
                "CreateTime FROM RecommendRecord", null);
        while (cursor.moveToNext()) {
            RecommendRecord recommendRecord = new RecommendRecord();
            recommendRecord.Id = cursor.getLong(cursor.getColumnIndex("Id"));
            recommendRecord.OrderId = cursor.getLong(cursor.getColumnIndex("OrderId"));
            recommendRecord.SuggestionType = cursor.getString(cursor.getColumnIndex("SuggestionType"));
            recommendRecord.Detail = cursor.getString(cursor.getColumnIndex("Detail"));
            recommendRecord.Status = cursor.getInt(cursor.getColumnIndex("Status"));
            recommendRecord.CreateTime = cursor.getString(cursor.getColumnIndex("CreateTime"));
            recommendRecords.add(recommendRecord);
        }
        cursor.close();
        return recommendRecords;
    }

    /**
     * Selected domestic lines whose IsSupportPostPay text is "true".
     */
    public static ArrayList<ShoppingCart> getCashDelivery() {
        return getDeliveryGoods(true);
    }

    /**
     * Selected domestic lines whose IsSupportPostPay text is "false".
     */
    public static ArrayList<ShoppingCart> getOnlineDelivery() {
        return getDeliveryGoods(false);
    }

    /**
     * Splits the selected domestic cart lines by post-pay support. The flag is bound as "true" or
     * "false", the same text saveShoppingCart stored through optString. Unlike getShoppingCart,
     * LastestPrice is returned as stored, without tier repricing.
     */
    public static ArrayList<ShoppingCart> getDeliveryGoods(boolean IsSupportPostPay) {
        createTable("CREATE TABLE IF NOT EXISTS ShoppingCart ( " +
                "GoodsNumber TEXT, " +
                "GoodsCartId TEXT, " +
                "Id TEXT, " +
                "OverviewImage TEXT, " +
                "Price double, " +
                "IsSeries boolean, " +
                "LastestPrice double, " +
                "GroupId TEXT, " +
                "StockNumber TEXT, " +
                "GoodsName TEXT, " +
                "IsSupportPostPay TEXT, " +
                "Selected TEXT, " +
                "isOverseas TEXT, " +
                "SingleGoodsTax TEXT, " +
                "Freight TEXT, " +
                "shopName TEXT" +
                ");");
        ArrayList<ShoppingCart> goodses = new ArrayList<ShoppingCart>();
        SQLiteDatabase db = self.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT GoodsNumber, GoodsCartId, Id, OverviewImage, Price, IsSeries, " +
                "LastestPrice, GroupId, StockNumber, GoodsName,IsSupportPostPay, Selected FROM ShoppingCart " +
                "WHERE Selected = 1 AND isOverseas = 0 AND IsSupportPostPay = ?", new String[]{String.valueOf(IsSupportPostPay)});

        while (cursor.moveToNext()) {
            ShoppingCart goods = new ShoppingCart();
            goods.GoodsNumber = cursor.getLong(cursor.getColumnIndex("GoodsNumber"));
            goods.GoodsCartId = cursor.getLong(cursor.getColumnIndex("GoodsCartId"));
            goods.Id = cursor.getLong(cursor.getColumnIndex("Id"));
            goods.OverviewImage = cursor.getString(cursor.getColumnIndex("OverviewImage"));
            goods.Price = cursor.getDouble(cursor.getColumnIndex("Price"));
            goods.IsSeries = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("IsSeries")));
            goods.LastestPrice = cursor.getDouble(cursor.getColumnIndex("LastestPrice"));
            goods.GroupId = cursor.getString(cursor.getColumnIndex("GroupId"));
            goods.StockNumber = cursor.getLong(cursor.getColumnIndex("StockNumber"));
            goods.GoodsName = cursor.getString(cursor.getColumnIndex("GoodsName"));
            goods.IsSupportPostPay = "true".equals(cursor.getString(cursor.getColumnIndex("IsSupportPostPay")));
            goods.Selected = cursor.getInt(cursor.getColumnIndex("Selected")) == 1;
            goodses.add(goods);
        }
        cursor.close();
        return goodses;
    }

    /**
     * Counts selected cart lines, not units, across both regions. Selected holds "1" as text
     * because of the column's TEXT affinity, which is why the literal is quoted.
     */
    public static int getShoppingCartCount() {
        createTable("CREATE TABLE IF NOT EXISTS ShoppingCart ( " +
                "GoodsNumber TEXT, " +
                "GoodsCartId TEXT, " +
                "Id TEXT, " +
                "OverviewImage TEXT, " +
                "Price double, " +
                "IsSeries boolean, " +
                "LastestPrice double, " +
                "GroupId TEXT, " +
                "StockNumber TEXT, " +
                "GoodsName TEXT, " +
                "IsSupportPostPay TEXT, " +
                "Selected TEXT, " +
                "isOverseas TEXT, " +
                "SingleGoodsTax TEXT, " +
                "Freight TEXT, " +
                "shopName TEXT" +
                ");");
        return get("Select COUNT(*) FROM ShoppingCart WHERE Selected = '1'", 0);
    }

    /**
     * Reads the banners of one type, binding the type's toString. The Banner table is not created
     * here, so clearBanners, which saveBanners runs, must have run at least once before or the
     * query fails.
     */
    public static ArrayList<Banner> getBanners(Type type) {
        ArrayList<Banner> banners = new ArrayList<Banner>();
        SQLiteDatabase db = self.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT Id, IdType, Title, Image, Type FROM Banner WHERE Type = ?;", new String[]{type.toString()});
        while (cursor.moveToNext()) {
            Banner banner = new Banner();
            banner.Id = cursor.getString(cursor.getColumnIndex("Id"));
            banner.IdType = cursor.getInt(cursor.getColumnIndex("IdType"));
            banner.Title = cursor.getString(cursor.getColumnIndex("Title"));
            banner.Image = cursor.getString(cursor.getColumnIndex("Image"));
            banners.add(banner);
        }
        cursor.close();
        return banners;
    }

    /**
     * Replaces the banners of one type; rows are tagged with type.getValue().
     */
    public static void saveBanners(JSONArray banners, Type type) {
        clearBanners(type);
        SQLiteDatabase db = self.getWritableDatabase();

        if (banners == null)
            return;

        for (int i = 0, count = banners.length(); i < count; i++) {
            JSONObject object = banners.optJSONObject(i);
            db.execSQL("INSERT INTO Banner (Id, IdType, Title, Image, Type) VALUES (?,?,?,?,?);",
                    new Object[]{
                            object.optString("Id", ""), object.optString("IdType", ""), object.optString("Title", ""),
                            object.optString("Image", ""), type.getValue()
                    });
        }
    }

    /**
     * Creates the Banner table if needed and deletes one type's banners, binding the enum itself,
     * which is passed as its toString.
     */
    public static void clearBanners(Type type) {
        createTable("Create TABLE IF NOT EXISTS Banner(" +
                " Id TEXT," +
                " IdType TEXT," +
                " Title TEXT," +
                " Image TEXT," +
                " Type TEXT" +
                ");");
        deleteTable("DELETE FROM Banner WHERE Type = ?", type);
    }

    /**
     * Creates the Module table if needed and deletes one type's modules.
     */
    public static void clearModules(Type type) {
        createTable("CREATE TABLE IF NOT EXISTS Module(Title TEXT,TypeId TEXT,Type type);");
        deleteTable("DELETE FROM Module WHERE Type = ?", type);
    }

    /**
     * Replaces the home modules of one type and the goods of each module in a single transaction.
     * Goods are keyed by module title, so two modules with the same title share goods rows and the
     * later one's save replaces the earlier's.
     */
    public static void saveModules(JSONArray modules, Type type) {
        clearModules(type);
        SQLiteDatabase db = self.getWritableDatabase();
        db.beginTransaction();
        if (modules != null) {
            for (int i = 0; i < modules.length(); i++) {
                JSONObject module = modules.optJSONObject(i);
                String title = module.optString("Title", "");
                try {
                    db.execSQL("INSERT INTO Module(Title ,TypeId, Type)" +
                                    "VALUES(?,?,?);",
                            new Object[]{
                                    title, module.optInt("TypeId"), type.getValue()
                            });
                } catch (SQLException e) {
                }

                JSONArray goods = module.optJSONArray("Goods");
                // The open handle is passed on so the goods inserts fall inside this transaction.
                saveModuleGoods(db, title, goods);
            }
        }
        db.setTransactionSuccessful();
        db.endTransaction();

    }

    /**
     * Replaces the goods of one module title, writing through the caller's handle; a null array
     * leaves the module with no goods.
     */
    private static void saveModuleGoods(SQLiteDatabase db, String title, JSONArray goods) {
        clearModuleGoods(title);
        if (goods == null)
            return;
        for (int i = 0; i < goods.length(); i++) {
            JSONObject object = goods.optJSONObject(i);
            db.execSQL("INSERT INTO ModuleGoods (Title,Id,Name,Price,Description,Image)" +
                            "VALUES(?,?,?,?,?,?);",
                    new Object[]{
                            title, object.optString("Id", ""), object.optString("Name", ""), object.optString("Price", ""),
                            object.optString("Description", ""), object.optString("Image", "")
                    });
        }
    }

    /**
     * Creates the ModuleGoods table if needed and deletes one title's goods.
     */
    private static void clearModuleGoods(String title) {
        createTable("CREATE TABLE IF NOT EXISTS ModuleGoods (Title TEXT, Id TEXT, Name TEXT, Price  TEXT, Description TEXT, Image TEXT );");
        deleteTable("DELETE FROM ModuleGoods WHERE Title = ?", title);
    }

    /**
     * Reads one type's modules and loads each module's goods by title. Neither table is created
     * here, so saveModules must have run before.
     */
    public static ArrayList<cn.dorrivex.wst.dao.Module> getModules(Type type) {
        ArrayList<cn.dorrivex.wst.dao.Module> modules = new ArrayList<cn.dorrivex.wst.dao.Module>();
        SQLiteDatabase db = self.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT Title, TypeId FROM Module WHERE Type = ?;", new String[]{String.valueOf(type.getValue())});
        while (cursor.moveToNext()) {
            cn.dorrivex.wst.dao.Module module = new cn.dorrivex.wst.dao.Module();
            module.Title = cursor.getString(cursor.getColumnIndex("Title"));
            module.TypeId = cursor.getInt(cursor.getColumnIndex("TypeId"));
            module.Goods = getModuleGoods(module.Title);
            modules.add(module);
        }
        cursor.close();
        return modules;
    }

    /**
     * Returns the goods stored under one module title; Id and Price are parsed from text.
     */
    private static ArrayList<ModuleGoods> getModuleGoods(String title) {
        ArrayList<ModuleGoods> goodses = new ArrayList<ModuleGoods>();
        SQLiteDatabase db = self.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT  Id, Name, Price, Description, Image FROM ModuleGoods " +
                " WHERE Title = ?", new String[]{title});
        while (cursor.moveToNext()) {
            ModuleGoods moduleGoods = new ModuleGoods();
            moduleGoods.Id = cursor.getLong(cursor.getColumnIndex("Id"));
            moduleGoods.Name = cursor.getString(cursor.getColumnIndex("Name"));
            moduleGoods.Price = cursor.getDouble(cursor.getColumnIndex("Price"));
            moduleGoods.Description = cursor.getString(cursor.getColumnIndex("Description"));
            moduleGoods.Image = cursor.getString(cursor.getColumnIndex("Image"));
            goodses.add(moduleGoods);
        }
        cursor.close();
        return goodses;
    }

    /**
     * Replaces the market list in one transaction; a failing row is skipped.
     */
    public static void saveMarkets(JSONArray markets) {
        clearMarkets();
        SQLiteDatabase db = self.getWritableDatabase();
        db.beginTransaction();

        if (markets != null) {
            for (int i = 0; i < markets.length(); i++) {
                JSONObject object = markets.optJSONObject(i);
                try {
                    db.execSQL("INSERT INTO Market ( Id, Name, Address, ShopQuantity, Catalogue, Image)" +
                                    "VALUES(?,?,?,?,?,?);",
                            new Object[]{
                                    object.optString("Id", ""), object.optString("Name", ""),
                                    object.optString("Address", ""), object.optString("ShopQuantity", ""),
                                    object.optString("Catalogue", ""), object.optString("Image", "")
                            });
                } catch (SQLException e) {
                }
            }
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Creates the Market table if needed and empties it.
     */
    public static void clearMarkets() {

        createTable("CREATE TABLE IF NOT EXISTS Market (" +
                " Id TEXT," +
                " Name TEXT," +
                " Address TEXT," +
                " ShopQuantity TEXT," +
                " Catalogue TEXT," +
                " Image TEXT" +
                ");");
        deleteTable("DELETE FROM Market");

    }

    /**
     * Reads all cached markets. The table is not created here, so saveMarkets or clearMarkets must
     * have run first.
     */
    public static ArrayList<Market> getMarkets() {
        ArrayList<Market> markets = new ArrayList<Market>();
        SQLiteDatabase db = self.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT  Id, Name, Address, ShopQuantity, Catalogue, Image" +
                " FROM Market;", null);
        while (cursor.moveToNext()) {
            Market market = new Market();
            market.Id = cursor.getLong(cursor.getColumnIndex("Id"));
            market.Name = cursor.getString(cursor.getColumnIndex("Name"));
            market.Address = cursor.getString(cursor.getColumnIndex("Address"));
            market.ShopQuantity = cursor.getLong(cursor.getColumnIndex("ShopQuantity"));
            market.Catalogue = cursor.getString(cursor.getColumnIndex("Catalogue"));
            market.Image = cursor.getString(cursor.getColumnIndex("Image"));
            markets.add(market);
        }
        cursor.close();
        return markets;
    }

    /**
     * Replaces the shop list in one transaction; a failing row is skipped.
     */
    public static void saveShops(JSONArray shops) {
        clearShops();
        SQLiteDatabase db = self.getWritableDatabase();
        db.beginTransaction();

        if (shops != null) {
            for (int i = 0; i < shops.length(); i++) {
                JSONObject object = shops.optJSONObject(i);
                try {
                    db.execSQL("INSERT INTO Shop ( Id, Name, Address, ConcernNumber, Desctiption, Image)" +
                                    "VALUES(?,?,?,?,?,?);",
                            new Object[]{
                                    object.optString("Id", ""), object.optString("Name", ""),
                                    object.optString("Address", ""), object.optString("ConcernNumber", ""),
                                    object.optString("Desctiption", ""), object.optString("Image", "")
                            });
                } catch (SQLException e) {
                }
            }
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Creates the Shop table if needed and empties it.
     */
    public static void clearShops() {

        createTable("CREATE TABLE IF NOT EXISTS Shop (" +
                " Id TEXT," +
                " Name TEXT," +
                " Address TEXT," +
                " ConcernNumber TEXT," +
                " Desctiption TEXT," +
                " Image TEXT" +
                ");");
        deleteTable("DELETE FROM Shop");

    }

    /**
     * Reads all cached shops. The table is not created here, so saveShops or clearShops must have
     * run first.
     */
    public static ArrayList<Shop> getShops() {
        ArrayList<Shop> shops = new ArrayList<Shop>();
        SQLiteDatabase db = self.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT  Id, Name, Address, ConcernNumber, Desctiption, Image" +
                " FROM Shop;", null);
        while (cursor.moveToNext()) {
            Shop shop = new Shop();
            shop.Id = cursor.getLong(cursor.getColumnIndex("Id"));
            shop.Name = cursor.getString(cursor.getColumnIndex("Name"));
            shop.Address = cursor.getString(cursor.getColumnIndex("Address"));
            shop.ConcernNumber = cursor.getString(cursor.getColumnIndex("ConcernNumber"));
            shop.Desctiption = cursor.getString(cursor.getColumnIndex("Desctiption"));
            shop.Image = cursor.getString(cursor.getColumnIndex("Image"));
            shops.add(shop);
        }
        cursor.close();
        return shops;
    }

    /**
     * Returns the lowest tier start for a product. min always yields one row, so with no tiers
     * stored the NULL reads as 0 and the fallback 1 is not reached.
     */
    public static int getStartNumber(String goodsId) {
        createTable("CREATE TABLE IF NOT EXISTS SeriesPrice( " +
                "goodsId TEXT, " +
                "EndNumber INTEGER, " +
                "StartNumber INTEGER, " +
                "Price double " +
                ");");
        return get("SELECT min(StartNumber) FROM SeriesPrice WHERE goodsId = ?", 1, goodsId);
    }

    /**
     * Updates the avatar on every Account row; saveAccount keeps that table to one row. ACCOUNT
     * and Account name the same table because SQLite names are case-insensitive.
     */
    public static void saveAvatar(String Avatar) {
        createTable("CREATE TABLE IF NOT EXISTS Account ( " +
                "UserId TEXT, " +
                "UserType int, " +
                "UserName TEXT, " +
                "Avatar TEXT, " +
                "OrderNumber TEXT, " +
                "ConcernNumber TEXT" +
                ");");
        SQLiteDatabase db = self.getWritableDatabase();
        db.execSQL("UPDATE ACCOUNT SET Avatar = ?", new Object[]{Avatar});
    }

    /**
     * True when no cart line is unselected, including an empty cart, where the count is 0. count
     * always returns a row, so the -1 fallback only picks the Integer branch.
     */
    public static boolean getAllSelect() {
        return get("SELECT count(*) FROM ShoppingCart WHERE Selected = 0", -1) == 0;
    }

    /**
     * Returns the id of a default address, or -1 when none is marked; the -1L fallback selects the
     * Long branch of get.
     */
    public static long getDefaultAddressId() {
        createTable("CREATE TABLE IF NOT EXISTS Address ( " +
                "Id TEXT, " +
                "ReceiverName TEXT, " +
                "Email TEXT, " +
                "Telephone TEXT, " +
                "Mobile TEXT, " +
                "Province TEXT, " +
                "City TEXT, " +
                "County TEXT, " +
                "DetailedAddress TEXT, " +
                "AddressAliasName TEXT, " +
                "IsDefault TEXT " +
                ");");
        return get("SELECT Id FROM Address WHERE IsDefault = 'true'", -1L);
    }

    /**
     * Returns the id of the first stored address, or -1 when the table is empty.
     */
    public static long getFirstAddressId() {
        createTable("CREATE TABLE IF NOT EXISTS Address ( " +
                "Id TEXT, " +
                "ReceiverName TEXT, " +
                "Email TEXT, " +
                "Telephone TEXT, " +
                "Mobile TEXT, " +
                "Province TEXT, " +
                "City TEXT, " +
                "County TEXT, " +
                "DetailedAddress TEXT, " +
                "AddressAliasName TEXT, " +
                "IsDefault TEXT " +
                ");");
        return get("SELECT Id FROM Address", -1L);
    }

    /**
     * True when at least one address is stored; false also when the Address table is missing.
     */
    public static boolean existsAddress() {
        boolean exists = false;
        try {
            // get throws an SQLiteException when the Address table does not exist; catching it
            // keeps the result false.
            exists = get("SELECT count(*) FROM Address", 0) > 0;
        } catch (Exception e) {
        }
        return exists;
    }

    /**
     * Counts every cart line, selected or not, across both regions.
     */
    public static int getCartNumber() {
        createTable("CREATE TABLE IF NOT EXISTS ShoppingCart ( " +
                "GoodsNumber TEXT, " +
                "GoodsCartId TEXT, " +
                "Id TEXT, " +
                "OverviewImage TEXT, " +
                "Price double, " +
                "IsSeries boolean, " +
                "LastestPrice double, " +
                "GroupId TEXT, " +
                "StockNumber TEXT, " +
                "GoodsName TEXT, " +
                "IsSupportPostPay TEXT, " +
                "Selected TEXT, " +
                "isOverseas TEXT, " +
                "SingleGoodsTax TEXT, " +
                "Freight TEXT, " +
                "shopName TEXT" +
                ");");
        return get("SELECT count(*) FROM ShoppingCart", -1);
    }

    /**
     * Converts the first catalogue level straight from JSON; a null array gives an empty list and
     * a missing id becomes 0.
     */
    public static ArrayList<CataloguesLevelOne> getCataloguesLevelOne(JSONArray result) {
        ArrayList<CataloguesLevelOne> data = new ArrayList<CataloguesLevelOne>();
        if (result == null)
            return data;
        for (int i = 0; i < result.length(); i++) {
            JSONObject object = result.optJSONObject(i);
            CataloguesLevelOne one = new CataloguesLevelOne();
            one.id = object.optLong("id");
            one.name = object.optString("name", "");
            one.imageUrl = object.optString("imageUrl", "");
            data.add(one);
        }
        return data;
    }

    /**
     * Converts the second catalogue level and its nested third level from JSON without touching
     * the database.
     */
    public static ArrayList<CataloguesLevelTwo> getCataloguesLevelTwo(JSONArray result) {
        ArrayList<CataloguesLevelTwo> data = new ArrayList<CataloguesLevelTwo>();
        for (int i = 0; i < result.length(); i++) {
            JSONObject object = result.optJSONObject(i);
            CataloguesLevelTwo two = new CataloguesLevelTwo();
            two.levelTwoName = object.optString("levelTwoName", "");
            two.levelThrees = getLevelThrees(object.optJSONArray("levelThree"));
            data.add(two);
        }
        return data;
    }

    /**
     * Converts third-level entries; a null array gives an empty list.
     */
    private static ArrayList<LevelThree> getLevelThrees(JSONArray result) {
        ArrayList<LevelThree> data = new ArrayList<LevelThree>();
        if (result == null)
            return data;
        for (int i = 0; i < result.length(); i++) {
            JSONObject object = result.optJSONObject(i);
            LevelThree three = new LevelThree();
            three.levelThreeId = object.optLong("levelThreeId");
            three.levelThreeName = object.optString("levelThreeName", "");
            // The image falls back to the "imageUrl" key when "levelThreeImageUrl" is absent.
            three.levelThreeImageUrl = object.optString("levelThreeImageUrl", object.optString("imageUrl", ""));
            data.add(three);
        }
        return data;
    }

    /**
     * Turns overseas banner JSON into Banner objects, taking goodsId as Id and imageUrl as Image.
     */
    public static ArrayList<Banner> getOverseasBanners(JSONArray result) {
        ArrayList<Banner> data = new ArrayList<Banner>();
        for (int i = 0; i < result.length(); i++) {
            JSONObject object = result.optJSONObject(i);
            Banner banner = new Banner();
            banner.Id = object.optString("goodsId");
            banner.Image = object.optString("imageUrl");
            data.add(banner);
        }
        return data;
    }

    /**
     * Builds overseas product details straight from the response without caching them; a null
     * response gives null. optDouble without a fallback returns NaN for a missing key, so TaxRate,
     * LastestPrice and SingleGoodsTax can be NaN while Price defaults to 0. optInt truncates, so a
     * freight of 5.5 becomes 5.
     */
    public static OverseasGoodsDetails getOverseasGoodsDetails(JSONObject result) {
        if (result == null)
            return null;
        OverseasGoodsDetails overseasGoodsDetails = new OverseasGoodsDetails();
        overseasGoodsDetails.PackingList = result.optString("PackingList");
        overseasGoodsDetails.IsSupportPostPay = result.optBoolean("IsSupportPostPay");
        overseasGoodsDetails.TaxRate = result.optDouble("TaxRate");
        overseasGoodsDetails.TotalSalesVolume = result.optInt("TotalSalesVolume");
        // optString yields the JSON text of the array, so the String overload renders it as the
        // same HTML tables the cached details use.
        overseasGoodsDetails.Specifications = getSpecifications(result.optString("Specifications"));
        overseasGoodsDetails.GoodsName = result.optString("GoodsName");
        overseasGoodsDetails.ShopId = result.optLong("ShopId");
        // The JSONObject overload is used here, and its Items are plain strings rather than
        // database variants.
        overseasGoodsDetails.Groups = getGroup(result.optJSONObject("Groups"));
        overseasGoodsDetails.OverviewImages = getImages(result.optJSONArray("OverviewImages"));
        overseasGoodsDetails.Introduction = result.optString("Introduction");
        overseasGoodsDetails.ServiceSupport = result.optString("ServiceSupport");
        overseasGoodsDetails.IsSeries = result.optBoolean("IsSeries");
        overseasGoodsDetails.LastestPrice = result.optDouble("LastestPrice");
        overseasGoodsDetails.StockNumber = result.optLong("StockNumber");
        overseasGoodsDetails.DetailsImages = getDetailsImages(result.optJSONArray("DetailsImages"));
        overseasGoodsDetails.Freight = result.optInt("Freight");
        overseasGoodsDetails.RightDeclaration = result.optString("RightDeclaration");
        overseasGoodsDetails.ShopLogo = result.optString("ShopLogo");
        overseasGoodsDetails.ShopName = result.optString("ShopName");
        overseasGoodsDetails.TotalEvaluateNumber = result.optInt("TotalEvaluateNumber");
        overseasGoodsDetails.SeriesPrice = getSeriesPrices(result.optJSONArray("SeriesPrice"));
        overseasGoodsDetails.Country = result.optString("Country");
        overseasGoodsDetails.CountryFlagUrl = result.optString("CountryFlagUrl");
        overseasGoodsDetails.Status = result.optInt("Status");
        overseasGoodsDetails.Price = result.optDouble("Price", 0);
        overseasGoodsDetails.SingleGoodsTax = result.optDouble("SingleGoodsTax");
        overseasGoodsDetails.ServicePromise = result.optString("ServicePromise");
        overseasGoodsDetails.GoodsUrl = result.optString("GoodsUrl");
        overseasGoodsDetails.CollectionVolume = result.optInt("CollectionVolume");
        overseasGoodsDetails.TotalEvaluateVolume = result.optInt("TotalEvaluateVolume");
        overseasGoodsDetails.DispatchPlace = result.optString("DispatchPlace");
        overseasGoodsDetails.DispatchTime = result.optString("DispatchTime");
        overseasGoodsDetails.TaxRateComments = result.optString("TaxRateComments");
        overseasGoodsDetails.BuyHint = result.optString("BuyHint");
        return overseasGoodsDetails;
    }

    /**
     * Chosen over the database overload by its JSONArray argument.
     */
    private static ArrayList<SeriesPrice> getSeriesPrices(JSONArray array) {
        // Returns null for a missing array, whereas the database overload always returns a list.
        if (array == null)
            return null;
        ArrayList<SeriesPrice> data = new ArrayList<SeriesPrice>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            SeriesPrice seriesPrice = new SeriesPrice();
            seriesPrice.StartNumber = object.optLong("StartNumber");
            seriesPrice.EndNumber = object.optLong("EndNumber");
            seriesPrice.Price = object.optDouble("Price", 0);
            data.add(seriesPrice);
        }
        return data;
    }

    /**
     * Copies each array element as a string; a missing array gives null rather than an empty list.
     */
    private static ArrayList<String> getDetailsImages(JSONArray array) {
        if (array == null)
            return null;
        ArrayList<String> data = new ArrayList<String>();
        for (int i = 0; i < array.length(); i++)
            data.add(array.optString(i));
        return data;
    }

    /**
     * Same copying as getDetailsImages, used for the overview images; null in gives null out.
     */
    private static ArrayList<String> getImages(JSONArray array) {
        if (array == null)
            return null;
        ArrayList<String> data = new ArrayList<String>();
        for (int i = 0; i < array.length(); i++)
            data.add(array.optString(i));
        return data;
    }

    /**
     * Builds Groups from JSON, including Items as plain strings; a null object gives null.
     */
    private static Groups getGroup(JSONObject object) {
        if (object == null)
            return null;
        Groups groups = new Groups();
        groups.GroupName = object.optString("GroupName");
        groups.SubGroupName = object.optString("SubGroupName");
        groups.Items = new ArrayList<String>();
        JSONArray items = object.optJSONArray("Items");
        for (int i = 0; i < items.length(); i++) {
            String item = items.optString(i);
            groups.Items.add(item);
        }
        return groups;
    }

    private static ArrayList<String> getSpecifications(JSONArray specifications) {
        if (specifications == null)
            return null;
        ArrayList<String> data = new ArrayList<String>();
        for (int i = 0; i < specifications.length(); i++)
            data.add(specifications.optString(i));
        return data;
    }

    /**
     * Converts one review object from JSON; a null object gives null, and missing numbers default
     * to 0.
     */
    public static GoodsEvaluate getGoodsEvaluate(JSONObject result) {
        if (result == null)
            return null;
        GoodsEvaluate goodsEvaluate = new GoodsEvaluate();
        goodsEvaluate.Image = result.optString("Image");
        goodsEvaluate.NickeyName = result.optString("NickeyName");
        goodsEvaluate.EvaluateScore = result.optInt("EvaluateScore");
        goodsEvaluate.Comments = result.optString("Comments");
        goodsEvaluate.EvaluateTime = result.optString("EvaluateTime");
        goodsEvaluate.UserId = result.optLong("UserId");
        goodsEvaluate.ShopId = result.optLong("ShopId");
        goodsEvaluate.AddEvaluateDatails = result.optString("AddEvaluateDatails");
        goodsEvaluate.AddEvaluateTime = result.optString("AddEvaluateTime");
        return goodsEvaluate;
    }

}
