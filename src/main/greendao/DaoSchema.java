/*
 * Defines the local database schema as greenDAO generator objects and hands it to DaoGenerator in
 * one pass at the end, so every entity and relation must be added before generateAll runs. A
 * relation can only name an entity and a Property that already exist. That is why foreign-key
 * properties are kept in locals, and why targets are added before the relations that use them. The
 * tree runs from venue to sales areas and menus, from product to portions, choice-group displays
 * and choices, and from basket to items and nested items, with vouchers, rewards, gift cards and
 * taxes hanging off the basket. Several entities, such as the service-mode and keyword link rows,
 * keep id columns with no declared relation, so no getter is generated for them.
 */
import org.greenrobot.greendao.generator.DaoGenerator;
import org.greenrobot.greendao.generator.Entity;
import org.greenrobot.greendao.generator.Property;
import org.greenrobot.greendao.generator.Schema;
import org.greenrobot.greendao.generator.ToMany;

/**
 * The greenDAO schema of the app's local database (com.txd.data). Run at build time: it writes the
 * DAOs, DaoMaster, DaoSession and the plain entities into the folder given as its argument.
 * Entities with members of their own are written by hand and skipped here.
 */
public class DaoSchema {

    /**
     * Takes the output folder as args[0]. Called without arguments, it throws
     * ArrayIndexOutOfBoundsException at the final generateAll, after the schema is built but
     * before anything is written.
     */
    public static void main(String[] args) throws Exception {
        // 48 is the schema version written into the generated DaoMaster, which compares it with an
        // existing database's version when opening it. The second argument is the package of every
        // generated class.
        Schema schema = new Schema(48, "com.txd.data");

        // Venue is hand-written, so only VenueDao comes from these properties, and the class must
        // offer getters and setters that match them for the DAO to read and write rows.
        Entity venue = handWritten(schema.addEntity("Venue"));
        venue.addIdProperty();
        venue.addStringProperty("name");
        venue.addStringProperty("city");
        venue.addStringProperty("currencyCode");
        venue.addStringProperty("locale");
        // notNull properties become NOT NULL columns that the DAO handles as primitive boolean,
        // int and double, so a null cannot be stored in them.
        venue.addBooleanProperty("canOrder").notNull();
        venue.addIntProperty("canPlaceOrder").notNull();
        venue.addDoubleProperty("latitude").notNull();
        venue.addDoubleProperty("longitude").notNull();
        // Without constructors, the generated VenueDao creates each Venue with the no-argument
        // constructor and fills it through setters, so the hand-written class needs no
        // all-properties constructor.
        venue.setConstructors(false);

        Entity venueImage = schema.addEntity("VenueImage");
        venueImage.addIdProperty();
        // getProperty() turns the builder into the Property used as the foreign key; the addToMany
        // below makes Venue.getImages() list the rows whose venueId equals the venue's id.
        Property venueImageVenueId = venueImage.addLongProperty("venueId").getProperty();
        venueImage.addStringProperty("url");
        // A to-many getter loads its list on first call and caches it; the generated resetImages()
        // drops that cache so the next call reads the table again.
        venue.addToMany(venueImage, venueImageVenueId, "images");

        // A sales area belongs to a venue through venueId, and Venue.getSalesAreas() lists them.
        Entity salesArea = schema.addEntity("AztecSalesArea");
        salesArea.addIdProperty();
        Property salesAreaVenueId = salesArea.addLongProperty("venueId").getProperty();
        salesArea.addStringProperty("displayName");
        salesArea.addBooleanProperty("canOrder").notNull();
        salesArea.addBooleanProperty("canPlaceOrder").notNull();
        venue.addToMany(salesArea, salesAreaVenueId, "salesAreas");

        Entity salesAreaImage = schema.addEntity("SalesAreaImage");
        salesAreaImage.addIdProperty();
        Property salesAreaImageSalesAreaId = salesAreaImage.addLongProperty("salesAreaId").getProperty();
        salesAreaImage.addStringProperty("url");
        // Sales areas own two lists keyed by salesAreaId: their images here and their menus below.
        salesArea.addToMany(salesAreaImage, salesAreaImageSalesAreaId, "images");

        Entity serviceMode = schema.addEntity("ServiceMode");
        serviceMode.addIdProperty();
        serviceMode.addStringProperty("label");

        // Pairs a venueId with a serviceMode value in plain long columns; no relation is declared,
        // so neither entity gets a getter for the other.
        Entity joinVenueServiceMode = schema.addEntity("JoinVenueServiceMode");
        joinVenueServiceMode.addIdProperty();
        joinVenueServiceMode.addLongProperty("venueId");
        joinVenueServiceMode.addLongProperty("serviceMode");

        Entity joinSalesAreaServiceMode = schema.addEntity("JoinSalesAreaServiceMode");
        joinSalesAreaServiceMode.addIdProperty();
        joinSalesAreaServiceMode.addLongProperty("salesAreaId");
        joinSalesAreaServiceMode.addLongProperty("serviceMode");

        Entity table = schema.addEntity("AztecTable");
        table.addIdProperty();
        table.addStringProperty("uuID");
        table.addStringProperty("tableName");
        table.addStringProperty("number");
        table.addLongProperty("venueId");
        table.addLongProperty("salesAreaId");

        Entity menu = schema.addEntity("Menu");
        menu.addIdProperty();
        menu.addStringProperty("menuId");
        // Menus hang off the sales area, not the venue: AztecSalesArea.getMenus() matches on
        // salesAreaId.
        Property menuSalesAreaId = menu.addLongProperty("salesAreaId").getProperty();
        menu.addStringProperty("name");
        salesArea.addToMany(menu, menuSalesAreaId, "menus");

        Entity menuLayoutType = schema.addEntity("MenuLayoutType");
        menuLayoutType.addIdProperty();
        menuLayoutType.addLongProperty("salesAreaId");
        menuLayoutType.addIntProperty("orderModeId");
        menuLayoutType.addStringProperty("menuLayoutType");

        // AztecProduct uses the string uid as its primary key instead of a generated long id, so a
        // uid must be set before insert. DisplayRecord and AztecPortion refer to it through string
        // productUId columns.
        Entity product = handWritten(schema.addEntity("AztecProduct"));
        product.addStringProperty("uid").primaryKey();
        product.addStringProperty("name");

        Entity choiceGroup = schema.addEntity("AztecChoiceGroup");
        choiceGroup.addIdProperty();
        choiceGroup.addIntProperty("minimum").notNull();
        choiceGroup.addIntProperty("maximum").notNull();
        choiceGroup.addIntProperty("inclusive").notNull();

        // DisplayRecord carries two optional keys: productUId resolves to an AztecProduct, and
        // choiceGroupId resolves to an AztecChoiceGroup. Each to-one getter returns null when its
        // key is null.
        Entity displayRecord = schema.addEntity("DisplayRecord");
        displayRecord.addStringProperty("uid").primaryKey();
        displayRecord.addStringProperty("displayName");
        displayRecord.addStringProperty("displayDescription");
        Property displayRecordProductUId = displayRecord.addStringProperty("productUId").getProperty();
        Property displayRecordChoiceGroupId = displayRecord.addLongProperty("choiceGroupId").getProperty();
        displayRecord.addStringProperty("choiceImage");
        displayRecord.addBooleanProperty("outOfStock").notNull();
        displayRecord.addToOne(product, displayRecordProductUId, "aztecProduct");
        displayRecord.addToOne(choiceGroup, displayRecordChoiceGroupId, "aztecChoiceGroup");

        // AztecPortion is hand-written with a long id, while its link to the product is the string
        // productUId.
        Entity portion = handWritten(schema.addEntity("AztecPortion"));
        portion.addIdProperty();
        Property portionProductUId = portion.addStringProperty("productUId").getProperty();
        portion.addStringProperty("displayName");
        portion.addStringProperty("name");
        portion.addStringProperty("description");
        portion.addDoubleProperty("price");
        portion.addDoubleProperty("supplementPrice");
        portion.addIntProperty("calories");
        // AztecProduct.getPortions() lists every portion whose productUId equals the product's
        // uid.
        product.addToMany(portion, portionProductUId, "portions");

        // Each row links a portion to a DisplayRecord under a string id. The portion's list is
        // matched on the int portionId column and sorted ascending by sortOrder.
        Entity portionChoiceGroupDisplay = schema.addEntity("PortionChoiceGroupDisplay");
        portionChoiceGroupDisplay.addStringProperty("id").primaryKey();
        Property displayPortionId = portionChoiceGroupDisplay.addIntProperty("portionId").getProperty();
        Property displayRecordUIdOfGroup = portionChoiceGroupDisplay.addStringProperty("displayRecordUId").getProperty();
        Property displaySortOrder = portionChoiceGroupDisplay.addIntProperty("sortOrder").getProperty();
        portionChoiceGroupDisplay.addToOne(displayRecord, displayRecordUIdOfGroup, "displayRecord");
        portion.addToMany(portionChoiceGroupDisplay, displayPortionId, "portionChoiceGroupDisplayList").orderAsc(displaySortOrder);

        Entity choice = schema.addEntity("AztecChoice");
        choice.addIdProperty();
        Property choiceChoiceGroupId = choice.addLongProperty("choiceGroupId").getProperty();
        Property choiceDisplayRecordUId = choice.addStringProperty("displayRecordUId").getProperty();
        Property choicePortionChoiceGroupDisplayId = choice.addStringProperty("portionChoiceGroupDisplayId").getProperty();
        choice.addBooleanProperty("isDefault").notNull();
        Property choiceSortOrder = choice.addIntProperty("sortOrder").getProperty();
        // A choice reaches its label through displayRecordUId. A choice that owns nested choices
        // reaches its container through portionChoiceGroupDisplayId, which AddChoiceToBasketHelper
        // copies into a line's subPortionChoiceContainerId.
        choice.addToOne(displayRecord, choiceDisplayRecordUId, "displayRecord");
        choice.addToOne(portionChoiceGroupDisplay, choicePortionChoiceGroupDisplayId, "portionChoiceGroupDisplay");
        // This to-many joins on non-key columns: a DisplayRecord's aztecChoiceList holds every
        // AztecChoice whose choiceGroupId equals the record's own choiceGroupId, ascending by
        // sortOrder.
        ToMany choiceList = displayRecord.addToMany(new Property[]{displayRecordChoiceGroupId}, choice, new Property[]{choiceChoiceGroupId});
        choiceList.setName("aztecChoiceList");
        choiceList.orderAsc(choiceSortOrder);

        Entity portionRatio = schema.addEntity("PortionRatio");
        portionRatio.addStringProperty("id").primaryKey();
        portionRatio.addIntProperty("child");

        Entity upsellGroup = schema.addEntity("UpsellGroup");
        upsellGroup.addIdProperty();
        upsellGroup.addStringProperty("productUId");
        upsellGroup.addStringProperty("name");
        upsellGroup.addBooleanProperty("isAnded").notNull();

        Entity upsellItem = schema.addEntity("UpsellItem");
        upsellItem.addIdProperty();
        Property upsellItemGroupId = upsellItem.addLongProperty("upsellGroupId").getProperty();
        Property upsellItemRecordUId = upsellItem.addStringProperty("displayRecordUId").getProperty();
        upsellItem.addToOne(displayRecord, upsellItemRecordUId, "displayRecord");
        // UpsellGroup.getItems() lists the items whose upsellGroupId equals the group's id, and
        // each item shows through its DisplayRecord.
        upsellGroup.addToMany(upsellItem, upsellItemGroupId, "items");

        Entity keyword = schema.addEntity("Keyword");
        keyword.addIdProperty();
        keyword.addStringProperty("name");

        Entity joinDisplayRecordToKeyword = schema.addEntity("JoinDisplayRecordToKeyword");
        joinDisplayRecordToKeyword.addIdProperty();
        joinDisplayRecordToKeyword.addStringProperty("displayRecordUId");
        joinDisplayRecordToKeyword.addLongProperty("keywordId");

        Entity menuDisplayGroupItem = schema.addEntity("MenuDisplayGroupItem");
        menuDisplayGroupItem.addIdProperty();
        menuDisplayGroupItem.addStringProperty("menuId");
        Property itemDisplayRecordUId = menuDisplayGroupItem.addStringProperty("displayRecordUId").getProperty();
        menuDisplayGroupItem.addStringProperty("itemType");
        menuDisplayGroupItem.addStringProperty("text");
        menuDisplayGroupItem.addIntProperty("sortOrder");
        menuDisplayGroupItem.addToOne(displayRecord, itemDisplayRecordUId, "displayRecord");

        Entity course = schema.addEntity("Course");
        course.addIdProperty();
        course.addIntProperty("sortOrder");

        // Basket is hand-written; the tables of the lists declared on it below are all keyed by
        // basketId.
        Entity basket = handWritten(schema.addEntity("Basket"));
        basket.addIdProperty();
        basket.addLongProperty("salesAreaId");
        basket.addIntProperty("orderModeId");
        basket.addStringProperty("tableUUId");
        // Date properties are stored as milliseconds in an integer column, and a null Date stays
        // null.
        basket.addDateProperty("orderTimeStamp");
        basket.addDoubleProperty("basketTotal").notNull();
        basket.addDoubleProperty("grandTotal").notNull();
        basket.addDoubleProperty("tip").notNull();
        basket.addStringProperty("paymentMethod");
        basket.addStringProperty("chargeToRoomNumber");

        Entity basketItem = handWritten(schema.addEntity("BasketItem"));
        basketItem.addIdProperty();
        // basketId ties a product line to its Basket, while parentId ties a choice line to the
        // line it belongs to. ChoiceSelectionActivity gives choice lines a parentId and no
        // basketId, so Basket.getItems() returns product lines and getChildren() reaches their
        // choices.
        Property itemBasketId = basketItem.addLongProperty("basketId").getProperty();
        Property itemParentId = basketItem.addLongProperty("parentId").getProperty();
        basketItem.addIntProperty("quantity").notNull();
        Property itemRecordUId = basketItem.addStringProperty("displayRecordUId").getProperty();
        Property itemPortionId = basketItem.addLongProperty("aztecPortionId").getProperty();
        basketItem.addLongProperty("choiceGroupId");
        basketItem.addIntProperty("choiceIndex");
        Property itemPortionChoiceGroupId = basketItem.addStringProperty("portionChoiceGroupId").getProperty();
        basketItem.addStringProperty("portionChoiceGroupDisplayId");
        Property itemSubContainerId = basketItem.addStringProperty("subPortionChoiceContainerId").getProperty();
        basketItem.addBooleanProperty("isDefault").notNull();
        basketItem.addBooleanProperty("isAndedItem").notNull();
        basketItem.addLongProperty("promotionId").notNull();
        basketItem.addDateProperty("dateAdded");
        basketItem.addLongProperty("courseId");
        basketItem.addIntProperty("courseSortOrder");
        basketItem.addIntProperty("basketGroupId").notNull();
        basketItem.addLongProperty("upsellGroupId");
        basketItem.addIntProperty("lineId").notNull();
        basketItem.addBooleanProperty("isBasketAddition").notNull();
        basketItem.addDoubleProperty("price");
        // Two to-ones point at PortionChoiceGroupDisplay through different keys:
        // portionChoiceGroup through portionChoiceGroupId, and subPortionChoiceContainer through
        // subPortionChoiceContainerId. portionChoiceGroupDisplayId is a plain column with no
        // relation.
        basketItem.addToOne(displayRecord, itemRecordUId, "displayRecord");
        basketItem.addToOne(portion, itemPortionId, "aztecPortion");
        basketItem.addToOne(portionChoiceGroupDisplay, itemPortionChoiceGroupId, "portionChoiceGroup");
        basketItem.addToOne(portionChoiceGroupDisplay, itemSubContainerId, "subPortionChoiceContainer");
        // A self-relation: getChildren() lists the lines whose parentId equals this line's id, so
        // choices and their nested choices hang under a product line at any depth.
        basketItem.addToMany(basketItem, itemParentId, "children");
        basket.addToMany(basketItem, itemBasketId, "items");

        // Voucher, Reward and GiftCard get identical tables of an id and a basketId. Each list
        // name lowercases the first letter and appends s, so GiftCard becomes giftCards and the
        // basket gets getVouchers(), getRewards() and getGiftCards().
        for (String name : new String[]{"Voucher", "Reward", "GiftCard"}) {
            Entity child = schema.addEntity(name);
            // An active entity keeps a DaoSession reference and gains update, delete and refresh
            // methods of its own.
            child.setActive(true);
            child.addIdProperty();
            basket.addToMany(child, child.addLongProperty("basketId").getProperty(), name.substring(0, 1).toLowerCase() + name.substring(1) + "s");
        }

        Entity tax = schema.addEntity("Tax");
        tax.addIdProperty();
        Property taxBasketId = tax.addLongProperty("basketId").getProperty();
        tax.addDoubleProperty("taxAmount");
        tax.addStringProperty("friendlyName");
        // Taxes are listed on the basket as taxesList, matched by basketId.
        basket.addToMany(tax, taxBasketId, "taxesList");

        Entity appSetting = handWritten(schema.addEntity("DaoAppSetting"));
        appSetting.addIdProperty();
        appSetting.addStringProperty("openAppWith");
        appSetting.addBooleanProperty("fingerPrintSetting").notNull();

        Entity filterSetting = schema.addEntity("DaoFilterSetting");
        filterSetting.addIdProperty();

        Entity apiHistory = schema.addEntity("ApiHistory");
        apiHistory.addIdProperty();
        apiHistory.addStringProperty("endpoint");
        apiHistory.addStringProperty("response");

        // Writes every generated entity, DAO, DaoMaster and DaoSession of the schema under
        // args[0]; entities marked by handWritten still get their DAO.
        new DaoGenerator().generateAll(schema, args[0]);
    }

    /**
     * setSkipGeneration stops the entity class from being written while its DAO is still
     * generated. The entity is returned so the call can wrap schema.addEntity directly.
     */
    private static Entity handWritten(Entity entity) {
        entity.setSkipGeneration(true);
        return entity;
    }
}
