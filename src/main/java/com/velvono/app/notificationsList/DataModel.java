package com.velvono.app.notificationsList;

public class DataModel {

    Integer id;
    String status;
    Integer priority;
    String pic;
    String type;
    String title;
    String message;
    String action_destination;
    String date;

    public DataModel(Integer id, String status, Integer priority, String pic, String type, String title, String message, String action_destination, String date) {
        this.id =id;
        this.status =status;
        this.priority =priority;
        this.pic =pic;
        this.type =type;
        this.title =title;
        this.message =message;
        this.action_destination = action_destination;
        this.date =date;
    }

    public Integer getId () {
        return id;
    }

    public String getStatus (){
        return status;
    }

    public Integer getPriority (){
        return priority;
    }

    public String getPic (){
        return pic;
    }

    public String getDate (){
        return date;
    }

    public String getType () {
        return type;
    }

    public String getTitle (){
        return title;
    }


    public String getMessage (){
        return message;
    }

    public String getAction_destination() {
        return action_destination;
    }

    //notifications table will have fields: status=0 for read notif & status=1 for unread notifs.

}
