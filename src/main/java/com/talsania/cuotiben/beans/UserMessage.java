/*
 * Holds one user message parsed from the server, with its payload in the nested Content.
 * getCreatTimeStr turns the millisecond createTime into display text through a single formatter
 * shared by every instance.
 */
package com.talsania.cuotiben.beans;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 消息：sort 1 and 2 are book messages (content holds the book), 3 is a notice (content.url);
 * showed 0 is unread. createTime is in milliseconds.
 */
public class UserMessage {

    private long messageId;
    private int sort;
    private String title;
    private String intro;
    private long createTime;
    private int showed;
    private Content content;

    /**
     * Created once at class load with the device's default locale and time zone; three spaces
     * separate date from time.
     */
    private static final SimpleDateFormat mFormat = new SimpleDateFormat(
            "yyyy.MM.dd   HH:mm");

    public long getMessageId() {
        return messageId;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    /**
     * There is no getter for the raw value; callers read it only as text through getCreatTimeStr.
     */
    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getCreatTimeStr() {
        // DateFormat.format accepts the boxed long as a Number of milliseconds since the epoch, so
        // an unset createTime of 0 shows the epoch instant.
        return mFormat.format(createTime);
    }

    public int getShowed() {
        return showed;
    }

    public void setShowed(int showed) {
        this.showed = showed;
    }

    public Content getContent() {
        return content;
    }

    public void setContent(Content content) {
        this.content = content;
    }

    /**
     * 消息内容
     */
    public static class Content {

        private long bookId;
        /**
         * A list of BookImage, each with id, url and error.
         */
        private List<BookImage> images;
        private int status;
        private String url;

        public long getBookId() {
            return bookId;
        }

        public void setBookId(long bookId) {
            this.bookId = bookId;
        }

        public List<BookImage> getImages() {
            return images;
        }

        public void setImages(List<BookImage> images) {
            this.images = images;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
