/*
 * Holds one record mixing lock, key, user, host, booking, meeting and parking-position values,
 * most in a private field with a plain getter and setter; no method computes, validates or
 * converts anything. Every field is a String except two ImageView references, so even values named
 * for dates, seconds, coordinates or counts stay in whatever text form the caller stored. No
 * constructor sets fields, so each getter returns null until its setter runs, and setters may run
 * in any order. Accessor spellings mix lowercase prefixes such as getid with capitalised ones such
 * as getLockname, so call each exactly as declared.
 */
package com.quarefen.androidvkeyhost.Setting;

import android.widget.ImageView;

/**
 * Instances are mutable and unsynchronized; setters write fields directly, so an item shared
 * across threads needs coordination by its users.
 */
public class LockItem {
    /**
     * Reached through the all-lowercase pair getid and setid, which sit near the end of the class
     * beside the name accessors.
     */
    private String id;  	//系统流水号
    private String lockname; //门锁名称
    /**
     * Kept as text, so a value such as "007" keeps its leading zeros, which parsing into a number
     * would drop.
     */
    private String mastercode;	//门锁编号（车位号）
    /**
     * Stored exactly as given; nothing in this class derives code01 from this value or the
     * reverse, so the two agree only if callers set both.
     */
    private String KEY;			//原始开锁密码
    private String code01;		//加密开锁密码
    /**
     * These two use capitalised accessors, getLockstateswitch3 and getLockstateswitch4, unlike the
     * lowercase-prefixed getters near the top of the class.
     */
    private String lockstateswitch3;	//当前灯控排程开关
    private String lockstateswitch4;//当前灯控关闭码

    private String pad_locktype; 	//工作模式
    private String locktype;        //门锁类型
    private String date;			//RecordDate日期
    private String user; 			//RecordUser登录账号
    private String lockgroup;		//门锁群组
    private String lockid;			//门锁代号
    /**
     * One of only two non-String fields: it holds a view object, not image data, and lockimgUrl
     * below is kept separately with no link between them.
     */
    private ImageView lockimgView;	//门锁图片
    private ImageView recordimgView;//日志图片
    private String lockimgUrl;
    /**
     * Capitalised field name; setLockowner assigns it without this. because its parameter,
     * lockowner, differs only in case and so does not shadow it.
     */
    private String Lockowner;//是否为自己的钥匙
    private String keystate;//钥匙状态
    private String hotelname;//订舍名称
    private String hotelphone;
    private String hoteladdress;
    private String hotelroomstate;
    /**
     * Text, not a number, as is keyendsecs: compared as Strings, "900" sorts after "1000" because
     * '9' is greater than '1', so parse both before ordering them.
     */
    private String keystartsecs;
    private String keyendsecs;
    private String sendstyle;//发送的方式
    private String keydate;

    /**
     * Read through getLockwifigetway; like the other fields it is a String, so callers decide
     * which text counts as true.
     */
    private String lockwifigetway;//是否有Wifi闸道器的车位
    private String bleidkey;
    private String blename;
    private String bleuuid;
    private String uuid;
    /**
     * Stored as text; a caller needing a numeric level must parse it and handle null when
     * setBattery was never called.
     */
    private String battery;
    private String userid;
    private String username;
    private String useraccount;
    private String userphone;
    private String usermail;
    private String usercarduid;
    /**
     * Kept as opaque text; no method here interprets it or links it to the userid field.
     */
    private String relation;
    private String manager_host_user_id;
    /**
     * Independent of keystartsecs and keyendsecs; no method keeps the date forms and the seconds
     * forms in step with each other.
     */
    private String keyenddate;
    private String keystartdate;
    /**
     * Two coordinate pairs exist, db* here and lock* below, each with its own accessors; setting
     * one pair leaves the other unchanged.
     */
    private String dblatitude;
    private String dblongitude;
    private String locklatitude;
    private String locklongitude;
    /**
     * setMobilecheckin takes a parameter spelled mobilecheckIn, so its assignment needs no this.
     * prefix; the getter and setter both use a capital M.
     */
    private String mobilecheckin;
    private String mobilecheckout;
    /**
     * Its accessors, getaccount_pms_permission and setaccount_pms_permission, are the first
     * methods in the class.
     */
    private String account_pms_permission;

    /**
     * The host_user_* fields are read through lowercase gethost_user_* getters, but the mail one
     * is set with setHost_user_mail, capital H.
     */
    private String host_user_id; //房主ID
    private String host_user_displayname;//房主姓名
    private String host_user_mail;//房主mail
    private String host_user_notification_state;
    private String host_user_token;
    private String host_user_phone;//分享者连络电话
    private String host_user_address;
    private String host_user_showname_to_client;
    /**
     * A similarly named field, bleuidandroid, is declared further down with a different spelling;
     * the two are stored and set independently.
     */
    private String bleuuidios;

    /**
     * A String like the rest; arithmetic on it requires parsing, and an unset value is null, not
     * zero.
     */
    private String quantity;
    private String opentype;//门锁开启的方式
    private String keyid;
    private String lock_id_key;


    private String opendate;
    private String mobilecheck_date;
    private String roomclearstate;

    private String roomclearstate_date;//check in 時的日期
    /**
     * Queen and king key values are independent Strings with lowercase accessors getqueenkey and
     * getkingkey.
     */
    private String queenkey;//皇后钥匙
    private String kingkey;//国王钥匙

    /**
     * Account type, permission and its start and end dates are four separate Strings; no method
     * checks that the dates bracket anything or are ordered.
     */
    private String account_type; //账号类型
    private String account_permission; //账号权限
    private String account_permission_start_date;
    private String account_permission_end_date;


    /**
     * Separate from meeting_start, meeting_end and meeting_title below; each set has its own
     * accessors, and neither is copied into the other.
     */
    private String start;//会议开始时间
    private String end;//会议结束时间
    private String title;//主题

    private String get_card_way;

    /**
     * A single String; no method here splits it into entries, so any list structure lives in the
     * text the caller stores.
     */
    private String schedulelist;
    private String meeting_state;//阅读状态
    private String renter;   //读阅者
    private String meeting_title;   //会议主题
    private String meeting_start;//开始时间
    private String meeting_end;//结束时间
    private String meeting_speaker;    //主讲人

    private String num;


    /**
     * Position name and position code are set independently; nothing ensures they describe the
     * same place.
     */
    private String positionname;   //存车位置
    private String position_code;   //存车位置代码
    /**
     * Manager and clean card values are stored as given with their own accessors; nothing ties
     * them to usercarduid.
     */
    private String msd_manager_card;   //管理卡
    private String msd_clean_card;   //清洁卡

    private String controlway;   //门锁控制方式

    /**
     * Text rather than boolean; callers compare its contents themselves, and null means it was
     * never set.
     */
    private String pass;//日志回传是否成功

    /**
     * Permission fields hold text and are only stored and returned here; any decision to allow
     * opening is made by callers.
     */
    private String cell_meeting_permission;//会议室开锁权限
    private String cell_box_permission;//保险柜开锁权限
    private String areatype;//区域类型

    /**
     * Like every accessor in this class, returns the stored reference unchanged: no copy, no
     * default, and null when the setter has not run.
     */
    public String getaccount_pms_permission() {
        return account_pms_permission;
    }

    /**
     * Accepts any value, including null or an empty string, without checks; the last call wins and
     * overwrites any earlier value.
     */
    public void setaccount_pms_permission(String account_pms_permission) {
        this.account_pms_permission = account_pms_permission;
    }

    public String getcell_meeting_permission() {
        return cell_meeting_permission;
    }

    public void setcell_meeting_permission(String cell_meeting_permission) {
        this.cell_meeting_permission = cell_meeting_permission;
    }

    public String getcell_box_permission() {
        return cell_box_permission;
    }

    public void setcell_box_permission(String cell_box_permission) {
        this.cell_box_permission = cell_box_permission;
    }

    public String getareatype() {
        return areatype;
    }

    public void setareatype(String areatype) {
        this.areatype = areatype;
    }

    public String getkingkey() {
        return kingkey;
    }

    public void setkingkey(String kingkey) {
        this.kingkey = kingkey;
    }

    public String getqueenkey() {
        return queenkey;
    }

    public void setqueenkey(String queenkey) {
        this.queenkey = queenkey;
    }

    public String getmsd_manager_card() {
        return msd_manager_card;
    }

    public void setmsd_manager_card(String msd_manager_card) {
        this.msd_manager_card = msd_manager_card;
    }

    public String getmsd_clean_card() {
        return msd_clean_card;
    }

    public void setmsd_clean_card(String msd_clean_card) {
        this.msd_clean_card = msd_clean_card;
    }

    public String getaccount_type() {
        return account_type;
    }

    public void setaccount_type(String account_type) {
        this.account_type = account_type;
    }

    public String getaccount_permission() {
        return account_permission;
    }

    public void setaccount_permission(String account_permission) {
        this.account_permission = account_permission;
    }

    public String getaccount_permission_start_date() {
        return account_permission_start_date;
    }

    public void setaccount_permission_start_date(String account_permission_start_date) {
        this.account_permission_start_date = account_permission_start_date;
    }

    public String getaccount_permission_end_date() {
        return account_permission_end_date;
    }

    public void setaccount_permission_end_date(String account_permission_end_date) {
        this.account_permission_end_date = account_permission_end_date;
    }

    public String getschedulelist() {
        return schedulelist;
    }

    public void setschedulelist(String schedulelist) {
        this.schedulelist = schedulelist;
    }

    public String gettitle() {
        return title;
    }

    public void settitle(String title) {
        this.title = title;
    }

    public String getstart() {
        return start;
    }

    public void setstart(String start) {
        this.start = start;
    }

    public String getend() {
        return end;
    }

    public void setend(String end) {
        this.end = end;
    }

    public String getget_card_way() {
        return get_card_way;
    }

    public void setget_card_way(String get_card_way) {
        this.get_card_way = get_card_way;
    }

    public String getpositionname() {
        return positionname;
    }

    public void setpositionname(String positionname) {
        this.positionname = positionname;
    }

    public String getposition_code() {
        return position_code;
    }

    public void setposition_code(String position_code) {
        this.position_code = position_code;
    }

    public String getlocktype() {
        return locktype;
    }

    public void setlocktype(String locktype) {
        this.locktype = locktype;
    }

    public String getcontrolway() {
        return controlway;
    }

    /**
     * Written on one line but identical in behaviour to the multi-line setters around it.
     */
    public void setcontrolway(String controlway) { this.controlway = controlway; }

    /**
     * Its field logo_image is declared further down, after these accessors; Java resolves field
     * names across the whole class body, so the order does not matter.
     */
    public String getlogo_image() {
        return logo_image;
    }

    public void setlogo_image(String logo_image) {
        this.logo_image = logo_image;
    }

    public String getticket_image() { return ticket_image; }

    public void setticket_image(String ticket_image) {
        this.ticket_image = ticket_image;
    }

    public String getmsd() {
        return msd;
    }

    public void setmsd(String msd) {
        this.msd = msd;
    }

    public String getpass() {
        return pass;
    }

    public void setpass(String pass) {
        this.pass = pass;
    }

    public String getmeeting_state() {
        return meeting_state;
    }

    public void setmeeting_state(String meeting_state) {
        this.meeting_state = meeting_state;
    }

    public String getrenter() {
        return renter;
    }

    public void setrenter(String renter) {
        this.renter = renter;
    }

    public String getmeeting_title() {
        return meeting_title;
    }

    public void setmeeting_title(String meeting_title) {
        this.meeting_title = meeting_title;
    }

    public String getmeeting_start() {
        return meeting_start;
    }

    public void setmeeting_start(String meeting_start) {
        this.meeting_start = meeting_start;
    }

    public String getmeeting_end() {
        return meeting_end;
    }

    public void setmeeting_end(String meeting_end) {
        this.meeting_end = meeting_end;
    }

    public String getmeeting_speaker() {
        return meeting_speaker;
    }

    public void setmeeting_speaker(String meeting_speaker) {
        this.meeting_speaker = meeting_speaker;
    }

    /**
     * Reads success_y_n, which is declared just after this setter.
     */
    public String getsuccess_y_n() {
        return success_y_n;
    }

    public void setsuccess_y_n(String success_y_n) {
        this.success_y_n = success_y_n;
    }

    /**
     * Declared after its accessors, as are msd, keyuser, logo_image, ticket_image,
     * mobilecheckstate and bleuidandroid.
     */
    private String success_y_n;//推播是否成功

    private String msd;

    public String getnum() {
        return num;
    }

    public void setnum(String num) {
        this.num = num;
    }

    public String getcode01() {
        return code01;
    }

    public void setcode01(String code01) {
        this.code01 = code01;
    }

    /**
     * The setter for roomclearstate_date sits here while its getter is further down; both touch
     * only that field, not roomclearstate.
     */
    public void setroomclearstate_date(String roomclearstate_date) { this.roomclearstate_date = roomclearstate_date; }

    public String getroomclearstate() { return roomclearstate; }

    public void setroomclearstate(String roomclearstate) { this.roomclearstate = roomclearstate; }

    public String getopentype() { return opentype; }

    public void setopentype(String opentype) {
        this.opentype = opentype;
    }

    /**
     * Returns mobilecheckstate, a field separate from mobilecheck_date, mobilecheckin and
     * mobilecheckout; none of them is updated by another's setter.
     */
    public String getmobilecheckstate() {
        return mobilecheckstate;
    }

    public void setmobilecheckstate(String mobilecheckstate) {
        this.mobilecheckstate = mobilecheckstate;
    }

    public String getmobilecheck_date() {
        return mobilecheck_date;
    }

    public void setmobilecheck_date(String mobilecheck_date) {
        this.mobilecheck_date = mobilecheck_date;
    }

    /**
     * Pairs with setroomclearstate_date above.
     */
    public String getroomclearstate_date(){ return roomclearstate_date; }



    public String getuseraccount() {
        return useraccount;
    }

    public void setuseraccount(String useraccount) {
        this.useraccount = useraccount;
    }

    public String getkeyid() {
        return keyid;
    }

    public void setkeyid(String keyid) {
        this.keyid = keyid;
    }

    public String getlock_id_key() {
        return lock_id_key;
    }

    public void setlock_id_key(String lock_id_key) {
        this.lock_id_key = lock_id_key;
    }

    public String getopendate() {
        return opendate;
    }

    public void setopendate(String opendate) {
        this.opendate = opendate;
    }

    /**
     * Field keyuser is declared just below the setter; it is distinct from user, userid and
     * username.
     */
    public String getkeyuser() {
        return keyuser;
    }

    public void setkeyuser(String keyuser) {
        this.keyuser = keyuser;
    }

    private String keyuser;

    private String logo_image;

    private String ticket_image;


    /**
     * Declared here, well below its getter and setter near the middle of the class.
     */
    private String mobilecheckstate;

    public String getbleuuidios() {
        return bleuuidios;
    }

    public void setbleuuidios(String bleuuidios) {
        this.bleuuidios = bleuuidios;
    }

    public String getbleuidandroid() {
        return bleuidandroid;
    }

    public void setbleuidandroid(String bleuidandroid) {
        this.bleuidandroid = bleuidandroid;
    }

    private String bleuidandroid;

    public String getblename() {
        return blename;
    }

    public void setblename(String blename) {
        this.blename = blename;
    }

    public String gethost_user_showname_to_client() {
        return host_user_showname_to_client;
    }

    public void sethost_user_showname_to_client(String host_user_showname_to_client) {
        this.host_user_showname_to_client = host_user_showname_to_client;
    }

    public String gethost_user_address() {
            return host_user_address;
        }

        public void sethost_user_address(String host_user_address) {
            this.host_user_address = host_user_address;
        }

        public String gethost_user_phone() {
            return host_user_phone;
        }

        public void sethost_user_phone(String host_user_phone) {
            this.host_user_phone = host_user_phone;
        }

        public String getquantity() {
            return quantity;
        }

        public void setquantity(String quantity) {
            this.quantity = quantity;
        }

        public String gethost_user_token() {
            return host_user_token;
        }

        public void sethost_user_token(String host_user_token) {
            this.host_user_token = host_user_token;
        }

        public String gethost_user_notification_state() {
            return host_user_notification_state;
        }

        public void sethost_user_notification_state(String host_user_notification_state) {
            this.host_user_notification_state = host_user_notification_state;
        }

        public String gethost_user_mail() {
            return host_user_mail;
        }

        /**
         * Only host_user setter with a capital H; calling sethost_user_mail will not compile,
         * since no such method exists in this class.
         */
        public void setHost_user_mail(String host_user_mail) {
            this.host_user_mail = host_user_mail;
        }

        public String gethost_user_id() {
            return host_user_id;
        }

        public void sethost_user_id(String host_user_id) {
            this.host_user_id = host_user_id;
        }

        public String gethost_user_displayname() {
            return host_user_displayname;
        }

        public void sethost_user_displayname(String host_user_displayname) {
            this.host_user_displayname = host_user_displayname;
        }

        public String getMobilecheckout() {
            return mobilecheckout;
        }

        public void setMobilecheckout(String mobilecheckout) {
            this.mobilecheckout = mobilecheckout;
        }

        public String getMobilecheckin() {
            return mobilecheckin;
        }

        public void setMobilecheckin(String mobilecheckIn) {
            mobilecheckin = mobilecheckIn;
        }

        public String getDblongitude() {
            return dblongitude;
        }

        public void setDblongitude(String dblongitude) {
            this.dblongitude = dblongitude;
        }

        public String getDblatitude() {
            return dblatitude;
        }

        public void setDblatitude(String dblatitude) {
            this.dblatitude = dblatitude;
        }

        /**
         * Capitalised like the neighbouring getters for check-in, check-out and coordinates,
         * unlike the lowercase host_user accessors above.
         */
        public String getManager_host_user_id() {

            return manager_host_user_id;
        }

        public void setManager_host_user_id(String manager_host_user_id) {
            this.manager_host_user_id = manager_host_user_id;
        }

    /**
     * Key start and end dates use capitalised accessors, getKeystartdate and getKeyenddate, unlike
     * getkeyid.
     */
    public String getKeyenddate() {
        return keyenddate;
    }

    public void setKeyenddate(String keyenddate) {
        this.keyenddate = keyenddate;
    }

    public String getKeystartdate() {
        return keystartdate;
    }

    public void setKeystartdate(String keystartdate) {
        this.keystartdate = keystartdate;
    }

    public String getUsercarduid() {
        return usercarduid;
    }

    public void setUsercarduid(String usercarduid) {
        this.usercarduid = usercarduid;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getBleuuid() {
        return bleuuid;
    }

    public void setBleuuid(String bleuuid) {
        this.bleuuid = bleuuid;
    }

    public String getBleidkey() {
        return bleidkey;
    }

    public void setBleidkey(String bleidkey) {
        this.bleidkey = bleidkey;
    }

    public String getBattery() {
        return battery;
    }

    public void setBattery(String battery) {
        this.battery = battery;
    }

    public String getLockwifigetway() {
        return lockwifigetway;
    }

    public void setLockwifigetway(String lockwifigetway) {
        this.lockwifigetway = lockwifigetway;
    }

    public String getLockstateswitch4() {
        return lockstateswitch4;
    }

    public void setLockstateswitch4(String lockstateswitch4) {
        this.lockstateswitch4 = lockstateswitch4;
    }

    public String getLockstateswitch3() {
        return lockstateswitch3;
    }

    public void setLockstateswitch3(String lockstateswitch3) {
        this.lockstateswitch3 = lockstateswitch3;
    }

    public String getLocklongitude() {
        return locklongitude;
    }

    public void setLocklongitude(String locklongitude) {
        this.locklongitude = locklongitude;
    }

    public String getLocklatitude() {
        return locklatitude;
    }

    public void setLocklatitude(String locklatitude) {
        this.locklatitude = locklatitude;
    }

    public String getHotelroomstate() {
        return hotelroomstate;
    }

    public void setHotelroomstate(String hotelroomstate) {
        this.hotelroomstate = hotelroomstate;
    }

    /**
     * Lowercase getid and setid, not getId and setId; callers written against either other
     * spelling will not compile.
     */
    public String getid() {
        return id;
    }

    public void setid(String id) {
        this.id = id;
    }

    public String getLockname() {
        return lockname;
    }

    public void setLockname(String lockname) {
        this.lockname = lockname;
    }

    public String getMastercode() {
        return mastercode;
    }

    public void setMastercode(String mastercode) {
        this.mastercode = mastercode;
    }

    public String getLockimgUrl() {
        return lockimgUrl;
    }

    public void setLockimgUrl(String lockimgUrl) {
        this.lockimgUrl = lockimgUrl;
    }

    /**
     * Returns the view object itself, so changes made through it affect that view wherever else it
     * is used.
     */
    public ImageView getLockimgView() {
        return lockimgView;
    }

    /**
     * Replaces the stored reference only; the previous view is not modified or detached.
     */
    public void setLockimgView(ImageView lockimgView) {
        this.lockimgView = lockimgView;
    }

    public ImageView getRecordimgView() {
        return recordimgView;
    }

    public void setRecordimgView(ImageView recordimgView) {
        this.recordimgView = recordimgView;
    }

    public String getLockid() {
        return lockid;
    }

    public void setLockid(String lockid) {
        this.lockid = lockid;
    }

    public String getLockgroup() {
        return lockgroup;
    }

    public void setLockgroup(String lockgroup) {
        this.lockgroup = lockgroup;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUserphone() {
        return userphone;
    }

    public void setUserphone(String userphone) { this.userphone = userphone; }

    public String getUsermail() {
        return usermail;
    }

    public void setUsermail(String usermail) { this.usermail = usermail; }

    public String getKeydate() {
        return keydate;
    }

    public void setKeydate(String keydate) {
        this.keydate = keydate;
    }

    /**
     * Returns what setKEY stored; code01 is read through getcode01 and is never produced from this
     * value here.
     */
    public String getKEY() {
        return KEY;
    }

    public void setKEY(String KEY) {
        this.KEY = KEY;
    }

    public String getLockowner() {
        return Lockowner;
    }

    public void setLockowner(String lockowner) {
        Lockowner = lockowner;
    }

    public String getKeystate() {
        return keystate;
    }

    public void setKeystate(String keystate) {
        this.keystate = keystate;
    }

    public String getHotelname() {
        return hotelname;
    }

    public void setHotelname(String hotelname) {
        this.hotelname = hotelname;
    }

    public String getHotelphone() {
        return hotelphone;
    }

    public void setHotelphone(String hotelphone) {
        this.hotelphone = hotelphone;
    }

    public String getHoteladdress() {
        return hoteladdress;
    }

    public void setHoteladdress(String hoteladdress) {
        this.hoteladdress = hoteladdress;
    }

    /**
     * Returns the raw text; see keystartsecs for why ordering these values needs parsing first.
     */
    public String getKeystartsecs() {
        return keystartsecs;
    }

    public void setKeystartsecs(String keystartsecs) {
        this.keystartsecs = keystartsecs;
    }

    public String getKeyendsecs() {
        return keyendsecs;
    }

    public void setKeyendsecs(String keyendsecs) {
        this.keyendsecs = keyendsecs;
    }

    public String getSendstyle() {
        return sendstyle;
    }

    /**
     * Last accessor in the class; like the rest it stores the reference and returns nothing.
     */
    public void setSendstyle(String sendstyle) {
        this.sendstyle = sendstyle;
    }
}
