/*
 * Part of the stand-in shop server (see ShopServer): the acts of guides (applying, a guide's bank account,
 * sponsoring goods with photos, audio or video), gifts to guides, and galleries (public and one's own, their
 * photos, reports).
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

class GuideActs {

    static void register(Map<String, ShopServer.Act> acts) {
        acts.put("guide/guide_info", GuideActs::guideInfo);
        acts.put("guide/apply", GuideActs::apply);
        acts.put("guide/goods_apply", GuideActs::goodsApply);
        acts.put("guide/add_goods_madia", GuideActs::addGoodsMedia);
        acts.put("guide/delete_goods_apply", GuideActs::deleteGoodsApply);
        acts.put("gift/list", GuideActs::giftList);
        acts.put("gift/give", GuideActs::giftGive);
        acts.put("gallery/list", GuideActs::galleryList);
        acts.put("gallery/my_list", GuideActs::myGalleryList);
        acts.put("gallery/update", GuideActs::galleryUpdate);
        acts.put("gallery/update_photo", GuideActs::galleryUpdatePhoto);
        acts.put("gallery/toggle", GuideActs::galleryToggle);
        acts.put("gallery/delete", GuideActs::galleryDelete);
        acts.put("gallery/report", GuideActs::galleryReport);
    }

    /** A guide's account (user_id), as the bank details the guide gave. */
    private static JsonObject guideInfo(Call call) {
        JsonObject guide = call.mState.find("guides", "user_id", call.integer("user_id"));
        if (guide == null) {
            throw new Call.Refused("导购信息不存在");
        }
        JsonObject answer = Call.ok("");
        answer.add("guide_info", guide);
        return answer;
    }

    /** Applies as a guide with a bank account, or changes the account; the user becomes a guide at once. */
    private static JsonObject apply(Call call) {
        JsonObject user = call.user();
        if (call.str("real_name").trim().isEmpty() || call.str("bank_name").trim().isEmpty()
                || call.str("bank_card").trim().isEmpty()) {
            throw new Call.Refused("请填写完整的银行账户信息");
        }
        JsonObject guide = call.mState.find("guides", "user_id", user.get("user_id").getAsInt());
        boolean isNew = guide == null;
        if (isNew) {
            guide = new JsonObject();
            guide.add("user_id", user.get("user_id"));
            guide.addProperty("ustatus", "0");
            guide.addProperty("add_time", System.currentTimeMillis());
            call.mState.list("guides").add(guide);
        }
        for (String field : new String[] {"real_name", "bank_name", "bank_card"}) {
            guide.addProperty(field, call.str(field));
        }
        user.addProperty("guide_id", user.get("user_id").getAsString());
        return Call.ok(isNew ? "申请已提交" : "修改成功");
    }

    /** The user's goods_guides row for goods_id, or null. */
    private static JsonObject sponsored(Call call, JsonObject user, int goodsId) {
        for (JsonElement element : call.mState.list("goods_guides")) {
            JsonObject row = element.getAsJsonObject();
            if (row.get("user_id").equals(user.get("user_id")) && row.get("goods_id").getAsInt() == goodsId) {
                return row;
            }
        }
        return null;
    }

    /** A guide asks to sponsor a goods item with a note; the entry waits for review (gstatus 0). */
    private static JsonObject goodsApply(Call call) {
        JsonObject user = call.user();
        if (call.mState.find("guides", "user_id", user.get("user_id").getAsInt()) == null) {
            throw new Call.Refused("请先申请成为导购");
        }
        int goodsId = call.integer("goods_id");
        if (call.mState.find("goods", "goods_id", goodsId) == null) {
            throw new Call.Refused("商品不存在");
        }
        if (sponsored(call, user, goodsId) != null) {
            throw new Call.Refused("您已代言过该商品");
        }
        JsonObject row = new JsonObject();
        row.addProperty("gg_id", call.mState.nextId("goods_guides", "gg_id"));
        row.add("user_id", user.get("user_id"));
        row.addProperty("goods_id", goodsId);
        row.addProperty("gnote", call.str("gnote"));
        row.addProperty("gstatus", 0);
        row.addProperty("add_time", System.currentTimeMillis());
        row.add("gallery_list", new JsonArray());
        call.mState.list("goods_guides").add(row);
        return Call.ok("申请已提交");
    }

    /** One file (media) of the user's sponsoring of goods_id: media_type 1 photo, 2 video, 3 audio. */
    private static JsonObject addGoodsMedia(Call call) {
        JsonObject user = call.user();
        JsonObject row = sponsored(call, user, call.integer("goods_id"));
        if (row == null) {
            throw new Call.Refused("请先申请代言该商品");
        }
        int type = call.integer("media_type");
        if (type < 1 || type > 3) {
            throw new Call.Refused("参数错误:media_type");
        }
        byte[] file = call.file("media");
        if (file == null || file.length == 0) {
            throw new Call.Refused("请选择要上传的文件");
        }
        JsonArray media = row.getAsJsonArray("gallery_list");
        JsonObject item = new JsonObject();
        item.addProperty("media_type", type);
        item.addProperty("media_url", "data/guide/" + row.get("gg_id").getAsString() + "_" + (media.size() + 1)
                + new String[] {".jpg", ".mp4", ".mp3"}[type - 1]);
        item.addProperty("media_size", file.length);
        call.mState.files.put(item.get("media_url").getAsString(), file);
        media.add(item);
        return Call.ok("上传成功");
    }

    private static JsonObject deleteGoodsApply(Call call) {
        JsonObject user = call.user();
        JsonObject row = sponsored(call, user, call.integer("goods_id"));
        if (row == null) {
            throw new Call.Refused("代言不存在");
        }
        call.mState.list("goods_guides").remove(row);
        return Call.ok("已放弃代言");
    }

    private static JsonObject giftList(Call call) {
        call.user();
        JsonArray list = new JsonArray();
        for (JsonElement gift : call.mState.list("gifts")) {
            if (gift.getAsJsonObject().get("is_close").getAsInt() == 0) {
                list.add(gift);
            }
        }
        JsonObject answer = Call.ok("");
        answer.add("list", list);
        return answer;
    }

    /** Gives gift gid to the guide to_user_id for the entry goods_guide_id, paid with the giver's points. */
    private static JsonObject giftGive(Call call) {
        JsonObject user = call.user();
        JsonObject gift = call.mState.find("gifts", "gid", call.integer("gid"));
        if (gift == null || gift.get("is_close").getAsInt() != 0) {
            throw new Call.Refused("礼物不存在");
        }
        if (call.mState.find("guides", "user_id", call.integer("to_user_id")) == null) {
            throw new Call.Refused("导购不存在");
        }
        int fee = gift.get("gfee").getAsInt();
        if (user.get("pay_points").getAsInt() < fee) {
            throw new Call.Refused("积分不足，请先购买积分");
        }
        user.addProperty("pay_points", user.get("pay_points").getAsInt() - fee);
        JsonObject log = new JsonObject();
        log.add("user_id", user.get("user_id"));
        log.addProperty("to_user_id", call.integer("to_user_id"));
        log.add("gid", gift.get("gid"));
        log.addProperty("goods_guide_id", call.integer("goods_guide_id"));
        log.addProperty("gfee", fee);
        log.addProperty("add_time", System.currentTimeMillis());
        call.mState.list("gift_log").add(log);
        return Call.ok("赠送成功");
    }

    /** A gallery as the app reads it: its owner's name, whether viewer follows it, her sponsored goods, comments. */
    private static JsonObject galleryRow(Call call, JsonObject viewer, JsonObject gallery) {
        JsonObject row = gallery.deepCopy();
        int gid = gallery.get("gid").getAsInt();
        row.add("user_name", call.mState.find("users", "user_id", gallery.get("user_id").getAsInt()).get("user_name"));
        row.addProperty("is_follow", viewer != null && call.follows(viewer, 3, gid) ? 1 : 0);
        int sponsored = 0;
        for (JsonElement element : call.mState.list("goods_guides")) {
            JsonObject guide = element.getAsJsonObject();
            sponsored += guide.get("user_id").equals(gallery.get("user_id")) && guide.get("gstatus").getAsInt() == 1 ? 1 : 0;
        }
        row.addProperty("ugg_count", sponsored);
        row.addProperty("comment_num", SharedActs.commentCount(call, 3, gid));
        return row;
    }

    /** One gallery (gid; counts a view), or a page of the public galleries, newest first. */
    private static JsonObject galleryList(Call call) {
        JsonObject viewer = call.mState.find("users", "user_id", call.integer("user_id"));
        int gid = call.integer("gid");
        JsonArray rows = new JsonArray();
        if (gid != 0) {
            JsonObject gallery = call.mState.find("galleries", "gid", gid);
            if (gallery == null || gallery.get("is_public").getAsInt() == 0
                    && (viewer == null || !viewer.get("user_id").equals(gallery.get("user_id")))) {
                throw new Call.Refused("相册不存在");
            }
            gallery.addProperty("view_num", gallery.get("view_num").getAsInt() + 1);
            rows.add(galleryRow(call, viewer, gallery));
            return Call.paged(rows, 1, 1);
        }
        for (JsonElement element : call.mState.list("galleries")) {
            JsonObject gallery = element.getAsJsonObject();
            if (gallery.get("is_public").getAsInt() == 1 && gallery.get("is_close").getAsInt() == 0) {
                rows.add(galleryRow(call, viewer, gallery));
            }
        }
        return Call.paged(StartActs.newestFirst(rows), call.integer("num"), Math.max(call.integer("page"), 1));
    }

    private static JsonObject myGalleryList(Call call) {
        JsonObject user = call.user();
        JsonArray rows = new JsonArray();
        for (JsonElement element : call.mState.list("galleries")) {
            if (element.getAsJsonObject().get("user_id").equals(user.get("user_id"))) {
                rows.add(galleryRow(call, user, element.getAsJsonObject()));
            }
        }
        int num = call.str("num").isEmpty() ? 10 : call.integer("num");
        return Call.paged(StartActs.newestFirst(rows), num, Math.max(call.integer("page"), 1));
    }

    /** The user's own gallery whose id is the value of name. */
    private static JsonObject ownGallery(Call call, JsonObject user, String name) {
        JsonObject gallery = call.mState.find("galleries", "gid", call.integer(name));
        if (gallery == null || !gallery.get("user_id").equals(user.get("user_id"))) {
            throw new Call.Refused("相册不存在");
        }
        return gallery;
    }

    /** Creates a gallery (gallery_id 0) or changes one of the user's; answers its gid. */
    private static JsonObject galleryUpdate(Call call) {
        JsonObject user = call.user();
        if (call.str("gtitle").trim().isEmpty()) {
            throw new Call.Refused("请输入相册的标题");
        }
        JsonObject gallery;
        if (call.integer("gallery_id") == 0) {
            gallery = new JsonObject();
            gallery.addProperty("gid", call.mState.nextId("galleries", "gid"));
            gallery.add("user_id", user.get("user_id"));
            gallery.addProperty("is_close", 0);
            gallery.addProperty("view_num", 0);
            gallery.addProperty("support_num", 0);
            gallery.addProperty("report_num", 0);
            gallery.addProperty("add_time", System.currentTimeMillis());
            gallery.add("img_list", new JsonArray());
            call.mState.list("galleries").add(gallery);
        } else {
            gallery = ownGallery(call, user, "gallery_id");
        }
        gallery.addProperty("gtitle", call.str("gtitle"));
        gallery.addProperty("gdesc", call.str("gdesc"));
        gallery.addProperty("is_public", call.integer("is_public") == 1 ? 1 : 0);
        JsonObject answer = Call.ok("保存成功");
        answer.add("gid", gallery.get("gid"));
        return answer;
    }

    /** Adds one photo (media) to the user's gallery gid. */
    private static JsonObject galleryUpdatePhoto(Call call) {
        JsonObject gallery = ownGallery(call, call.user(), "gid");
        byte[] file = call.file("media");
        if (file == null || file.length == 0) {
            throw new Call.Refused("请选择要上传的图片");
        }
        int pid = 0;
        for (JsonElement element : call.mState.list("galleries")) {
            for (JsonElement img : element.getAsJsonObject().getAsJsonArray("img_list")) {
                pid = Math.max(pid, img.getAsJsonObject().get("pid").getAsInt());
            }
        }
        JsonObject img = new JsonObject();
        img.addProperty("pid", pid + 1);
        img.add("gid", gallery.get("gid"));
        img.addProperty("media_url", "data/gallery/" + gallery.get("gid").getAsString() + "_" + (pid + 1) + ".jpg");
        img.addProperty("media_size", file.length);
        call.mState.files.put(img.get("media_url").getAsString(), file);
        img.addProperty("add_time", System.currentTimeMillis());
        gallery.getAsJsonArray("img_list").add(img);
        return Call.ok("上传成功");
    }

    private static JsonObject galleryToggle(Call call) {
        JsonObject gallery = ownGallery(call, call.user(), "gallery_id");
        gallery.addProperty("is_public", call.integer("is_public") == 1 ? 1 : 0);
        return Call.ok(call.integer("is_public") == 1 ? "相册已公开" : "相册已设为不公开");
    }

    private static JsonObject galleryDelete(Call call) {
        JsonObject gallery = ownGallery(call, call.user(), "gallery_id");
        call.mState.list("galleries").remove(gallery);
        return Call.ok("相册已删除");
    }

    /** Reports a gallery, once per user. */
    private static JsonObject galleryReport(Call call) {
        JsonObject user = call.user();
        JsonObject gallery = call.mState.find("galleries", "gid", call.integer("gallery_id"));
        if (gallery == null) {
            throw new Call.Refused("相册不存在");
        }
        for (JsonElement element : call.mState.list("gallery_reports")) {
            JsonObject report = element.getAsJsonObject();
            if (report.get("user_id").equals(user.get("user_id")) && report.get("gid").equals(gallery.get("gid"))) {
                throw new Call.Refused("您已经举报过了");
            }
        }
        JsonObject report = new JsonObject();
        report.add("user_id", user.get("user_id"));
        report.add("gid", gallery.get("gid"));
        report.addProperty("add_time", System.currentTimeMillis());
        call.mState.list("gallery_reports").add(report);
        gallery.addProperty("report_num", gallery.get("report_num").getAsInt() + 1);
        return Call.ok("举报成功");
    }
}
