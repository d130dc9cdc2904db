/*
 * Builds the request URLs the app uses to reach its backend, one static method per endpoint. Most
 * methods put getServer() in front of a fixed path and append their arguments as path segments
 * such as Size{num}/Page{page}. getTeams and getPictorialUrls use a fixed host instead, so the
 * server property does not affect them. Arguments are joined as given, with no encoding, so
 * callers must pass text that is already fit for a URL path or query.
 */
package com.galnovik.wireless.emptycave;

public class UrlSource {
    /** 服务器地址：系统属性 emptycave.server，默认为正式服务器 */
    public static String getServer() {
        // Reads the emptycave.server system property on every call, so setting it redirects every
        // URL built afterwards, while URLs already built keep the old host. With the property
        // unset, the built-in default is returned.
        return System.getProperty("emptycave.server", "http://203.0.113.10");
    }

    public static String getUpdateVersionUrl() {
        return getServer() + "/api/VersionInfoApi/GetNewestVersion/14";
    }

    public static String getTeams(int pageArea, String pageKeywords, int startIndex, int endIndex) {
        // Query-string form: for example getTeams(3, "lake", 0, 9) yields
        // ?mapID=3&keywords=lake&startIndex=0&endIndex=9 on the fixed host.
        return "http://app.tour-service.example/Treasure/GetTeams?mapID=" + pageArea
                + "&keywords=" + pageKeywords + "&startIndex=" + startIndex
                + "&endIndex=" + endIndex;
    }

    public static String getPictorialUrls() {
        return "http://app.tour-service.example/Treasure/GetTeams?mapID=10";
    }

    public static String getRegisterUrl() {
        return getServer() + "//api/UserApi/Register";
    }

    public static String getEditUserInfo() {
        return getServer() + "//User/EditUserInfo";
    }

    public static String getFeedBack() {
        return getServer() + "//api/DataCollectionApi/Feedback";
    }

    public static String getLoginUrl() {
        return getServer() + "//api/UserApi/Login/";
    }

    public static String postTopicUrl() {
        return getServer() + "//Topic/AddTopic";
    }

    public static String postAgreeDisagreeTopicUrl() {
        return getServer() + "//api/AgreeDisagreeApi/AddAdvice";
    }

    public static String getTopicCommentsUrl(String subject, int pagesize,
                                             int pagecount) {
        // Example: getTopicCommentsUrl("42", 20, 3) ends in
        // /api/TopicApi/GetComments/42/Size20/Page3.
        return getServer() + "//api/TopicApi/GetComments/" + subject +
                "/Size" + pagesize + "/Page" + pagecount;
    }

    public static String postAddTopicCommentUrl() {
        return getServer() + "//Topic/AddComment/";
    }

    public static String getSceneUrl(String createTime) {
        // The createTime text is appended unchanged as the final path segment, and the route,
        // hot-total and offline-data URLs follow the same pattern.
        return getServer() + "/api/ScenicApi/GetAll/App14/" + createTime;
    }

    public static String getTouristRouteUrl(String createTime) {
        return getServer() + "/api/LineApi/GetAll/" + createTime;
    }

    public static String getTopicListUrl(int type, int num, int page) {
        // Example: getTopicListUrl(2, 10, 1) ends in
        // /api/TopicApi/GetTopicsByType/App14/Type2/Size10/Page1.
        return getServer() + "/api/TopicApi/GetTopicsByType/App14/Type" + type + "/Size" + num +
                "/Page" + page;
    }

    public static String getTopicNumUrl(String createTime) {
        return getServer() + "/api/TopicApi/GetHotTotal/App14/" + createTime;
    }

    public static String getUserTopicByPage(String id, int type, int num, int page) {
        // The user id comes before App14, unlike the type-first layout of getTopicListUrl; for
        // example ("u7", 1, 10, 2) ends in /GetUserTopicBypage/u7/App14/Type1/Size10/Page2.
        return getServer() + "/api/TopicApi/GetUserTopicBypage/" + id + "/App14/" + "Type" + type +
                "/Size" + num + "/Page" + page;
    }

    public static String getMyTopicByPage(String id, int num, int page) {
        return getServer() + "/api/TopicApi/GetMyTopicByPage/" + id + "/App14/" +
                "Size" + num + "/Page" + page;
    }

    public static String getMyCommentTopic(String id, int num, int page) {
        return getServer() + "/api/TopicApi/GetMyCommentTopic/" + id + "/App14/" + "Size" + num +
                "/Page" + page;
    }

    public static String DisableTopicUrl() {
        return getServer() + "/api/TopicApi/DisableTopic";
    }

    public static String getVoiceListUrl(String date) {
        return getServer() + "//api/VoiceApi/GetList/app14/" + date;
    }

    public static String getUpdateHandMapUrl() {
        return getServer() + "/api/UfaceVersionApi/GetNewestVersion/14";
    }

    public static String getDeleteCommentUrl() {
        return getServer() + "/api/TopicApi/DeleteComment";
    }

    public static String getSceneCommentList(String id, int num, int page) {
        return getServer() + "/api/ConsumeCommentApi/GetListByPage/" + id + "/Size" + num + "/Page" + page;

    }

    public static String getCommentSceneUrl() {
        return getServer() + "/api/ConsumeCommentApi/AddConsumeComment";
    }

    public static String getDataCountUrl(String id) {
        return getServer() + "/api/ScenicApi/GetScenicDataCount/App14/" + id;

    }

    public static String getSuggestedListAppUrl(int num, int page) {
        return getServer() + "/api/SuggestedAppApi/GetIconRecommend/14/Size"
                + num + "/Page" + page;
    }

    public static String getSuggestedAppUrl() {
        return getServer() + "/api/SuggestedAppApi/GetAdRecommend/14";
    }

    public static String getOfflineDataUrl(String createTime) {
        return getServer() + "/api/FileResourceApi/GetFileResource/App14/"
                + createTime;
    }

    public static String getDataCollectUrl() {
        return getServer() + "/api/DataCollectionApi/DataPackCollection";
    }
}
