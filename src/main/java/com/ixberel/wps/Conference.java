package com.ixberel.wps;

import com.ixberel.wpcommon.Plugin;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Room configuration
 */ 
public class Conference implements Bean {
   /**
    * Holds one room's settings. Start and expire times are kept twice, as Calendars and as
    * separate parts, synced by calculateTimes and seperateTimes.
    */
   public String name = "";
   public String topic = "";
   public String description = "";
   public String accessCode = "";
    /**
     * max number of users in the conference
     */
   public int userMax = 6000;
   public String password = "";
   public String participantPassword = "";
   public String homePage = "";
   public String onlineImg = "";
   public String offlineImg = "";
   public String confType = "MCONFERENCING";
   public String moderator = "";
   public int audioBuffer = 5;
   public int pushSpeed = 384;
   public int shareSpeed = 10000;
   
   /**
    * Shared folder size
    */
   public long sharedFolderSize = 1000000L;
    
   /**
    * Conference timezone in String :"GMT"
    */
   public String timezone = "GMT";
   /**
    * startTime and expireTime are null until calculateTimes runs, and again after reset. The
    * formatters and seperateTimes need them set.
    */
   public Calendar startTime;
   public long duration = 0;
   public Calendar expireTime ;
   
   
   public boolean repeat = false;
   public int repeatInterval = 1;
   public boolean alwaysHappen = true;
   public int adminState = 1;
   public String audioSpeed = "NGSM";
   public String type = "SCHEDULED";
   public int cap = 65535; //DEFAULT PERMISSION
   
   //////////////////
     private int selectYear = 0; //start time parts
   /**
    * Months here and in expireMonth are zero-based as in Calendar: 0 is January, 11 is December.
    */
   private int selectMonth = 0; //start time parts
   private int selectDate = 0; //start time parts
   private int selectHour = 0; //start time parts
   private int selectMinute = 0; //start time parts
   /**
    * Hours added to selectHour when the start time is built: hour 3 with offset 12 gives 15.
    */
   private int selectAmpm = 0; //start time parts
   
   private String password2 = "";
   private String participantPassword2 = "";
   
   private int expireYear = 0; //expire time parts
   private int expireMonth = 0; //expire time parts
   private int expireDate = 0; //expire time parts
   
   
   //////////////////
   public Vector plugins = new Vector();
   
   
   /**
    * Restores the field defaults but leaves the plugin list untouched.
    */
   public void reset(){
      name = "";
      topic = "";
      description = "";
      accessCode = "";
      userMax = 6000;
      password = "";
      participantPassword = "";
      homePage = "";
      onlineImg = "";
      offlineImg = "";
      confType = "MCONFERENCING";
      moderator = "";
      audioBuffer = 5;
      pushSpeed = 384;
      shareSpeed = 10000;
      sharedFolderSize = 1000000L;
      timezone = "GMT";
      // Both Calendars go back to null, so calculateTimes must run before any time is read or
      // formatted.
      startTime=null;
      duration = 0;
      expireTime = null;
      repeat = false;
      repeatInterval = 1;
      alwaysHappen = true;
      audioSpeed = "NGSM";
      adminState = 1;
      type = "SCHEDULED";
      cap = 65535; //DEFAULT PERMISSION
      //////////////////
      
      
      selectYear = 0; //start time parts
      selectMonth = 0; //start time parts
      selectDate = 0; //start time parts
      selectHour = 0; //start time parts
      selectMinute = 0; //start time parts
      selectAmpm = 0; //start time parts
      
      expireYear = 0; //expire time parts
      expireMonth = 0; //expire time parts
      expireDate = 0; //expire time parts
      
      //////////////////
      password2 = "";
      participantPassword2 = "";
   }
   public void createRandomID()
   {
      // Always nine digits. 100000000 plus a rounded value in 0..899999999 spans 100000000 to
      // 999999999.
      name =""+ (100000000L + (Math.round( Math.random() * 899999999d)));
        System.out.println(name);
   }
   /**
    * Rebuilds both Calendars from the stored parts. Any later change to a part needs another call.
    */
   public void calculateTimes(){
     setStartTime(selectYear, selectMonth, selectDate,selectHour, selectMinute, selectAmpm,timezone);
      setExpireTime(expireYear, expireMonth, expireDate,timezone);

   }
   
   public void seperateTimes(){
      // Inverse of calculateTimes. Throws NullPointerException if either Calendar is null.
      selectYear = startTime.get(Calendar.YEAR);
      selectMonth = startTime.get(Calendar.MONTH);
      selectDate = startTime.get(Calendar.DATE);
      selectHour = startTime.get(Calendar.HOUR_OF_DAY);
      selectMinute = startTime.get(Calendar.MINUTE);
      // Reset to zero because selectHour now holds the 24-hour value with any offset already
      // folded in.
      selectAmpm = 0;
         
      expireYear = expireTime.get(Calendar.YEAR);
      expireMonth = expireTime.get(Calendar.MONTH);
      expireDate = expireTime.get(Calendar.DATE);
   }
   
   private void setStartTime(int year, int month, int day, int hour,int min , int ampm, String tz)
   {
      // An unknown zone ID falls back to GMT, as TimeZone.getTimeZone does.
      startTime = Calendar.getInstance(TimeZone.getTimeZone(tz));
      // Calendar is lenient by default, so hour 13 plus offset 12 rolls over to hour 1 of the next
      // day.
      startTime.set(year, month, day, hour+ampm, min, 0);
   }
   private void setExpireTime(int year, int month, int day, String tz)
   {
      expireTime = Calendar.getInstance();
      // Only the date fields are set. The time of day stays at the moment of the call, in the
      // default zone.
      expireTime.set(year, month, day);
   }
   
   public String getStartTimeV()
   {
      // Shown in the conference's own zone, while the database form below is always GMT.
      SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM yyyy HH:mm z");
      sdf.setTimeZone(TimeZone.getTimeZone(timezone));
      
     return sdf.format(startTime.getTime());
   }
   public String getStartTimeV(Locale locale)
   {
      DateFormat df = DateFormat.getDateInstance(DateFormat.LONG, locale);
      df.setTimeZone(TimeZone.getTimeZone(timezone));
      DateFormat tf = DateFormat.getTimeInstance(DateFormat.FULL, locale);
      tf.setTimeZone(TimeZone.getTimeZone(timezone));
     // Date and time use the locale's long and full styles, joined by a single space.
     return df.format(startTime.getTime()) +" "+tf.format(startTime.getTime());
   }
   
   public String getDurationV()
   {
      // Under 60 gives minutes. Otherwise it gives whole hours with the remainder dropped, so 150
      // gives "2 hours".
      if(duration<60)
         return ""+duration+" minutes";
      if(duration==60)
         return "1 hour";
      else
         return duration/60+" hours";
            
   }
   
   public String getStartTimeDB()
   {
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      // Stored in GMT whatever the conference zone is.
      sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
     return sdf.format(startTime.getTime());
   } 
   public String getExpireTimeDB()
   {
      // Date only, formatted in the JVM default zone.
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
      String str=sdf.format(expireTime.getTime());
      System.out.println(str);
     return str;
   } 
   
   
   /**
    * Audio buffer size in number of frames
    * @param buffer int value
    */ 
   public void setAudioBuffer(int buffer) {
      this.audioBuffer = buffer;
   }

   /**
    * Return buffer size
 * @return int value of frames
 */
public int getAudioBuffer() {
      return this.audioBuffer;
   }

   /**
   * Conference type
 * @return String value
   */
   
   public String getConfType() {
      return this.confType;
   }

   public void setConfType(String conftype) {
      this.confType = conftype;
   }
    /**
     * description
     */
   public void setDescription(String s) {
      this.description = s;
   }

   public String getDescription() {
       return this.description;
   }
   
    /**
     * Home page URL
     * @return String value of conference homepageURL
     */
   public String getHomePage() {
      return this.homePage;
   }
    /**
     * set HomePage URL
     * @param url of the conference web page URL
     */

   public void setHomePage(String url) {
      this.homePage = url;
   }
    /**
     * Set moderator name
     * @param name of th moderator
     */

   public void setMod(String name) {
      this.moderator = name;
   }
    /**
     * return moderator name
     */
   public String getMod() {
      return this.moderator;
   }
    /**
     * Get participant password
     * @return Password in String format
     */
   public String getPpassword() {
       return this.participantPassword;
   }
    public void setPpassword(String ppassword) {
      this.participantPassword = ppassword;
   }
    
   public void setName(String room) {
      this.name = room;
   }
    
   public String getName() {
       return this.name;
   }

    public String getOfflineImg(){
        return this.offlineImg;
    }
    public void setOfflineImg(String img){
         this.offlineImg=img;
    }
    public void setOnlineImg(String img){
          this.onlineImg=img;
    }
    public String getOnlineImg(){
       return this.onlineImg;
    }
    
    public String getPassword() {
       return this.password;
    }
    public void setPassword(String password) {
      this.password = password;
   }
    
    public void setPushSpeed(int speed) {
       this.pushSpeed = speed;
    }
    
    public int getPushSpeed() {
       return this.pushSpeed;
    }

    public long getSharedFolderSize(){
      return this.sharedFolderSize;
    }
    public void setSharedFolderSize(long size){
      this.sharedFolderSize = size;
   }
    
    public void setShareSpeed(int speed) {
       this.shareSpeed = speed;
    }
    
    public int getShareSpeed() {
       return this.shareSpeed;
    }
    /**
     * Hours added to the start hour
     * @return am/pm offset
     */
    public int getSelectampm(){
      return this.selectAmpm ;
    } 
    /**
     * 
     * @return date
     */
    public int getSelectdate(){
      return this.selectDate;
   }
   
    /**
     * 24 hours format 
     * @return  hour
    */
 public int getSelecthour(){
      return this.selectHour;
   }
 /**
  * 
  * @return minute
  */
   public int getSelectminute(){
      return this.selectMinute;
   }
   /**
    * 
    * @return month
    */
   public int getSelectmonth(){
      return this.selectMonth;
   }
   /**
    * 
    * @return year
    */
   public int getSelectyear(){
      return this.selectYear;
   }
   /**
    * 
    * @return start time
    */
   public Calendar getStartTime(){
      return this.startTime;
   }
   /**
    * 
    * @return time zone ID
    */
   public String getTimezone(){
      return this.timezone;
   }
    /**
     * Set Conference timeZone in GMT String value 
     * @param timezone character 
     */
   public void setTimezone(String timezone) {
      this.timezone = timezone;
   }
   /**
    * set AMPM
    * @param ampm int value
    */
   public void setSelectampm(int ampm) {
      this.selectAmpm = ampm;
   }
   /**
    * set day
    * @param date int value
    */
   public void setSelectdate(int date) {
      this.selectDate = date;
   }
    /**
     * 
     * @param hour int type 
     */
   public void setSelecthour(int hour) {
      this.selectHour = hour;
   }
    /**
     * 
     * @param minute int type
     */
   public void setSelectminute(int minute) {
      this.selectMinute = minute;
   }
    /**
     * 
     * @param month int type
     */
   public void setSelectmonth(int month) {
      this.selectMonth = month;
   }
    /**
     * 
     * @param year int type yyyy format
     */
   public void setSelectyear(int year) {
      this.selectYear = year;
   }
    /**
     * 
     * @return String object password 
     */
   public String getPassword2() {
      return this.password2;
   }
   
   public void setPassword2(String password2) {
      this.password2 = password2;
   }
   /**
    * 
    * @return long in minutes unit
    */
   public long getDuration(){
      return this.duration;
   }
   /**
    * 
    * @param duration long type in minutes unit
    */
   public void setDuration(long duration) {
      this.duration = duration;
   }
    /**
     * 
     * @return String object
     */
   public String getPpassword2() {
      return this.participantPassword2;
   }
   /**
    * 
    * @param ppassword2 in String format
    */
   public void setPpassword2(String ppassword2) {
      this.participantPassword2 = ppassword2;
   }

    /**
     * 
     * @return string 
     */
   public String getTopic() {
      return this.topic;
   }
   /**
    * 
    * @param topic in string format
    */
   public void setTopic(String topic) {
      this.topic = topic;
   }
   /**
    * 
    * @return usermax int type
 */
public int getUsermax() {
      return this.userMax;
   }
   
   /**
    * 
    * @param usermax int type of max users 
    */
    public void setUsermax(int usermax) {
      this.userMax = usermax;
   }
    
    /**
     * Is it a repeat conference
     * @param repeat boolean type 
     */
   public void setRepeat(boolean repeat) {
      this.repeat = repeat;
   }
   /**
    * set repeat interval
    * @param interval int type 
    */
   public void setRepeatInterval(int interval) {
      this.repeatInterval = interval;
   }
   /**
    * @return repeat boolean type
    */
   public boolean isRepeat() {
      return this.repeat;
   }
   
   public int getRepeatInterval() {
      return this.repeatInterval;
   }
   /**
    * Has the conference no expire time?
    * @return boolean type
    */
   public boolean isAlwaysHappen() {
      return this.alwaysHappen;
   }
   
   public void setAlwaysHappen(boolean alwaysHappen) {
      this.alwaysHappen = alwaysHappen;
   }
   /**
    * return expire day
    */
   public int getExpiredate(){
      return this.expireDate;
   }
   /**
    * return expire month
    * @return int type month
    */
   public int getExpiremonth(){
      return this.expireMonth;
   }
   /**
    * Return expire time
    * @return expire time
    */
   public Calendar getExpireTime(){
      return this.expireTime;
   }
   /**
    * return year
    * @return int type year yyyy
    */
   public int getExpireyear(){
      return this.expireYear;
   }
   /**
    * set expire date
    * @param date int type
    */
   public void setExpiredate(int date) {
      this.expireDate = date;
   }
    /**
     * set expire month
     * @param month int type
     */
   public void setExpiremonth(int month) {
      this.expireMonth = month;
   }
    /**
     * set Expire year
     * @param year int type
     */
   public void setExpireyear(int year) {
      this.expireYear = year;
   }
   /**
    * 
    * @return whether it is a valid time or not
    */
   public boolean isNowValidTime(){

      return true;
   }
   /**
    * @return get number of possible attendees
    */
   public int getSeat(){
       return getUsermax();
   }
   
   /**
    * @return Moderator name
    */
   public String getMOD(){
      return getMod();
   }
   /**
    * @param speed add audio speed info String format
    */
   public void setAudioSpeed(String speed){
      this.audioSpeed = speed;
   }
   /**
    * @return String value of Audio speed
    */
   public String getAudioSpeed() {
      return this.audioSpeed;
   }
   
   public void setAdminState(int state){
      this.adminState = state;
   }
   
   public int getAdminState() {
      return this.adminState;
   }
   public void setCap(int caps)
   {
      this.cap = caps;
   }
   public int getCap()
   {
      return this.cap;
   }

   /**
    * 
    * @param pwd that area entered
    * @return true if passwords match
    */
   public boolean checkPassword(String pwd){
      // A null argument yields false, but a null stored password throws here.
      if(getPassword().equals(pwd))
         return true;
      else return false;
   }
   
   public String getType(){
      return this.type;
   }
   public void setType(String type) {
      this.type = type;
   }
   
   public String getAccessCode() {
      return accessCode;
   }
   public void setAccessCode(String code) {
      this.accessCode = code;
   }
   
   public synchronized void removeAllPlugins(){
      plugins.removeAllElements();
   }
   public synchronized void addPlugin(Plugin plugin){
      plugins.add(plugin);
   }
   /**
    * Removes only the first plugin with that name. A null name throws NullPointerException.
    */
   public synchronized void removePlugin(String name){
      for(int i=0; i<plugins.size(); i++){
         if(name.equals(((Plugin)plugins.elementAt(i)).getName())){
            plugins.removeElementAt(i);
            return;
         }
      }
   }
   /**
    * Returns the live list, not a copy, shared with the synchronized add and remove methods.
    */
   public Vector getPlugins(){
      return plugins;
   }
}
