package com.galnovik.wireless.emptycave;

public class UrlSource {
    public static String getUpdateVersionUrl() {
        return "http://203.0.113.10/api/VersionInfoApi/GetNewestVersion/14";
    }

    public static String getTeams(int pageArea, String pageKeywords, int startIndex, int endIndex) {
        return "http://app.tour-service.example/Treasure/GetTeams?mapID=" + pageArea
                + "&keywords=" + pageKeywords + "&startIndex=" + startIndex
                + "&endIndex=" + endIndex;
    }

    public static String getPictorialUrls() {
        return "http://app.tour-service.example/Treasure/GetTeams?mapID=10";
    }

    public static String getRegisterUrl() {
        return "http://203.0.113.10//api/UserApi/Register";
    }

    public static String getEditUserInfo() {
        return "http://203.0.113.10//User/EditUserInfo";
    }

    public static String getFeedBack() {
        return "http://203.0.113.10//api/DataCollectionApi/Feedback";
    }

    public static String getLoginUrl() {
        return "http://203.0.113.10//api/UserApi/Login/";
    }

    public static String postTopicUrl() {
        return "http://203.0.113.10//Topic/AddTopic";
    }

    public static String postAgreeDisagreeTopicUrl() {
        return "http://203.0.113.10//api/AgreeDisagreeApi/AddAdvice";
    }

    public static String getTopicCommentsUrl(String subject, int pagesize,
                                             int pagecount) {
        return "http://203.0.113.10//api/TopicApi/GetComments/" + subject +
                "/Size" + pagesize + "/Page" + pagecount;
    }

    public static String postAddTopicCommentUrl() {
        return "http://203.0.113.10//Topic/AddComment/";
    }

    public static String getSceneUrl(String createTime) {
        return "http://203.0.113.10/api/ScenicApi/GetAll/App14/" + createTime;
    }

    public static String getTouristRouteUrl(String createTime) {
        return "http://203.0.113.10/api/LineApi/GetAll/" + createTime;
    }

    public static String getTopicListUrl(int type, int num, int page) {
        return "http://203.0.113.10/api/TopicApi/GetTopicsByType/App14/Type" + type + "/Size" + num +
                "/Page" + page;
    }

    public static String getTopicNumUrl(String createTime) {
        return "http://203.0.113.10/api/TopicApi/GetHotTotal/App14/" + createTime;
    }

    public static String getUserTopicByPage(String id, int type, int num, int page) {
        return "http://203.0.113.10/api/TopicApi/GetUserTopicBypage/" + id + "/App14/" + "Type" + type +
                "/Size" + num + "/Page" + page;
    }

    public static String getMyTopicByPage(String id, int num, int page) {
        return "http://203.0.113.10/api/TopicApi/GetMyTopicByPage/" + id + "/App14/" +
                "Size" + num + "/Page" + page;
    }

    public static String getMyCommentTopic(String id, int num, int page) {
        return "http://203.0.113.10/api/TopicApi/GetMyCommentTopic/" + id + "/App14/" + "Size" + num +
                "/Page" + page;
    }

    public static String DisableTopicUrl() {
        return "http://203.0.113.10/api/TopicApi/DisableTopic";
    }

    public static String getVoiceListUrl(String date) {
        return "http://203.0.113.10//api/VoiceApi/GetList/app14/" + date;
    }

    public static String getUpdateHandMapUrl() {
        return "http://203.0.113.10/api/UfaceVersionApi/GetNewestVersion/14";
    }

    public static String getDeleteCommentUrl() {
        return "http://203.0.113.10/api/TopicApi/DeleteComment";
    }

    public static String getSceneCommentList(String id, int num, int page) {
        return "http://203.0.113.10/api/ConsumeCommentApi/GetListByPage/" + id + "/Size" + num + "/Page" + page;

    }

    public static String getCommentSceneUrl() {
        return "http://203.0.113.10/api/ConsumeCommentApi/AddConsumeComment";
    }

    public static String getDataCountUrl(String id) {
        return "http://203.0.113.10/api/ScenicApi/GetScenicDataCount/App14/" + id;

    }

    public static String getSuggestedListAppUrl(int num, int page) {
        return "http://203.0.113.10/api/SuggestedAppApi/GetIconRecommend/14/Size"
                + num + "/Page" + page;
    }

    public static String getSuggestedAppUrl() {
        return "http://203.0.113.10/api/SuggestedAppApi/GetAdRecommend/14";
    }

    public static String getOfflineDataUrl(String createTime) {
        return "http://203.0.113.10/api/FileResourceApi/GetFileResource/App14/"
                + createTime;
    }

    public static String getDataCollectUrl() {
        return "http://203.0.113.10/api/DataCollectionApi/DataPackCollection";
    }
}
