/*
 * Mobile endpoints for the review workflow: listing review tasks from comment_zb with a
 * time-status filter and a per-user canJoin flag, loading a task, and submitting a review as one
 * CommentPeo plus one CommentResult per item. Other endpoints check whether the user has already
 * reviewed, list the user's own reviews, and list the people in the user's union who hold two
 * fixed roles. The current user comes from Shiro and the union from Vi.getUnionId. doSubmit runs
 * in a transaction, so the review and its item results are stored together.
 */
package io.v.nutz.wakershome.mobile;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.json.JSONUtil;
import cn.wizzer.framework.page.Pagination;

import io.v.nutz.annontation.ViReturn;
import io.v.nutz.base.result.Result;
import io.v.nutz.base.service.BaseService;
import io.v.nutz.base.utils.Vi;
import io.v.nutz.dao.CndPlus;
import io.v.nutz.modules.models.PageForm;
import io.v.nutz.sys.models.Sys_union;
import io.v.nutz.sys.models.User;
import io.v.nutz.wakershome.model.review.CommentBz;
import io.v.nutz.wakershome.model.review.CommentPeo;
import io.v.nutz.wakershome.model.review.CommentResult;
import io.v.nutz.wakershome.service.review.CommentPeoService;
import io.v.nutz.wakershome.service.review.CommentZbService;
import io.v.nutz.wakershome.vo.WakesHomeVo;
import io.v.nutz.web.commons.utils.ShiroUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.nutz.dao.Cnd;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.dao.util.cri.Static;
import org.nutz.ioc.aop.Aop;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.Lang;
import org.nutz.lang.Strings;
import org.nutz.lang.util.NutMap;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;
import org.nutz.mvc.annotation.Param;

/**
 * 评议
 *
 */
@IocBean
@At("/mobile/wakeshome/review/appraisal")
@Ok("json:full")
public class MWakesHomeReviewController {
    @Inject
    private CommentZbService commentZbService;
    @Inject
    private BaseService baseService;
    @Inject
    private CommentPeoService commentPeoService;
    /**
     * 查询主席人员所用的角色ID
     */
    private static final String GH01 = "9c1f19e385914fef82bc35da7c9ded36";
    private static final String GH02 = "672b47cfc79c4a77878c0f2cfd5734be";

    @At
    @Ok("beetl:/mobile/wakeshome/review/appraisal.html")
    @RequiresAuthentication
    public void index() {

    }

    @At
    @Ok("beetl:/mobile/wakeshome/review/commentator.html")
    @RequiresAuthentication
    public void commentator() {

    }

    @At
    @Ok("beetl:/mobile/wakeshome/review/mine.html")
    @RequiresAuthentication
    public void mine() {

    }

    @At
    @ViReturn
    public Object pageData(PageForm pageForm, @Param("annual") String annual, @Param("type") Integer type) {
        Sql sql = Sqls.create("SELECT * FROM `comment_zb` $condition");
        Cnd cnd = Cnd.NEW();
        if (Strings.isNotBlank(annual)) {
            cnd.and("annual", "=", annual);
        }
        switch (type == null ? 0 : type) {
            case 2:
                // Type 2 means in progress with inclusive bounds, 3 means ended and 4 means not
                // yet started. All three compare against the database clock, not the server's.
                cnd.and(new Static("now() >= startTime and now() <= endTime"));
                break;
            case 3:
                cnd.and(new Static("now() > endTime"));
                break;
            case 4:
                cnd.and(new Static("now() < startTime"));
                break;
            default:
        }
        sql.setCondition(cnd);
        Pagination pagination = commentZbService.listPageMap(pageForm.getPageNumber(), pageForm.getPageSize(), sql);
        List<NutMap> list = pagination.getList();
        // All unions are loaded once per page and reused to map each row's unionIds to names.
        List<Sys_union> unionList = commentZbService.dao().query(Sys_union.class, Cnd.NEW());
        list.forEach(v -> {
            boolean reviewMode = v.getInt("reviewMode") == 1;
            //确定是否可以参评
            if (reviewMode && v.getInt("commentTarget") == 1) {
                v.put("canJoin", ShiroUtil.hasRole("A06"));
            } else if (reviewMode && v.getInt("commentTarget") == 2) {
                v.put("canJoin", ShiroUtil.hasRole("H04"));
            }
            // A non-blank unionIds JSON array overrides the earlier canJoin. For example, with
            // ["a","b"], a user in union "b" and reviewMode 0, canJoin is true. With reviewMode 1
            // the user must also hold H04.
            if (StrUtil.isNotBlank(v.getString("unionIds"))) {
                List<String> unionIdList = JSONUtil.parseArray(v.getString("unionIds")).toList(String.class);
                // Names follow the order of the union query, not the order in unionIds, and ids
                // with no matching union are skipped.
                String unionNames = unionList.stream().filter(item -> unionIdList.contains(item.getId())).map(Sys_union::getUnionname).collect(Collectors.joining(","));
                v.put("unionNames", unionNames);
                if (reviewMode) {
                    v.put("canJoin", unionIdList.contains(Vi.getUnionId()) && ShiroUtil.hasRole("H04"));
                } else {
                    v.put("canJoin", unionIdList.contains(Vi.getUnionId()));
                }
            }
        });
        return pagination;
    }

    @At
    @ViReturn
    public Object getById(String id) {
        return commentZbService.khzb(id);
    }

    /**
     * 提交考核总表 以及办综合评议数据
     */
    @At
    @ViReturn
    @Aop("txREAD_COMMITTED")
    public Object doSubmit(WakesHomeVo wakesHomeVo) {
        try {
            User user = baseService.dao().fetch(User.class, Cnd.where("id", "=", ShiroUtil.getUserId()));
            CommentPeo peo = new CommentPeo();
            // The evaluated-person fields are set only when an evaluated person id is posted, so
            // whole-task reviews leave them empty.
            if (Strings.isNotBlank(wakesHomeVo.getEvaluatedPersonId())) {
                peo.setEvaluatedPersonId(wakesHomeVo.getEvaluatedPersonId());
                peo.setEvaluatedPersonName(wakesHomeVo.getEvaluatedPersonName());
                peo.setEvaluatedPersonType(wakesHomeVo.getEvaluatedPersonType());
            }
            peo.setReviewResult(wakesHomeVo.getReviewResult());
            peo.setZbId(wakesHomeVo.getId());
            peo.setReviewTime(DateUtil.now());
            peo.setFiles(wakesHomeVo.getFiles());
            peo.setUserId(user.getId());
            peo.setUserName(user.getUsername());
            peo.setUnionId(user.getUnionid());
            peo.setUnionName(user.getUnionname());
            if (Strings.isNotBlank(wakesHomeVo.getPresidentOpinions())) {
                peo.setPresidentOpinions(wakesHomeVo.getPresidentOpinions());
            }
            baseService.dao().insert(peo);
            List<CommentResult> commentResults = new ArrayList<>();
            for (CommentBz v : wakesHomeVo.getBzList()) {
                CommentResult result = new CommentResult();
                result.setBz_id(v.getId());
                result.setAssessResult(v.getResultScore());
                result.setRecommendation(v.getOptions());
                // Uses the id the peo holds after the insert, which links each item result to the
                // review row.
                result.setPeo_id(peo.getId());
                commentResults.add(result);
            }
            baseService.dao().insert(commentResults);
            return Result.success();
        } catch (Exception e) {
            e.printStackTrace();
            // Rethrowing unchecked makes the transaction interceptor roll back both the review and
            // its results instead of committing part of them.
            throw new RuntimeException();
        }
    }

    @At
    public Object isAssess(@Param("id") String id, @Param("evaluatedPersonId") String evaluatedPersonId) {
        if (Strings.isNotBlank(evaluatedPersonId)) {
            CndPlus cnd = CndPlus.create();
            cnd.and("evaluatedPersonId", "=", evaluatedPersonId);
            cnd.and("userId", "=", ShiroUtil.getPrincipalProperty("id"));
            cnd.and("zbId", "=", id);
            return Result.success().addData(baseService.dao().count(CommentPeo.class, cnd));
        }
        Sql sql = Sqls.create("SELECT\n" +
                "\tcp.*,\n" +
                "\tcz.annual,\n" +
                "\tcz.assessment,\n" +
                "\tcz.assessmentMode,\n" +
                "\tcz.scoringMode,\n" +
                "\tcz.commentTarget\n" +
                "FROM\n" +
                "\t`comment_peo` cp\n" +
                "\tLEFT JOIN `comment_zb` cz ON cz.id = cp.zbId\n" +
                "\twhere cp.zbId=@zbId and cp.userId=@userId\n");
        sql.setParam("zbId", id);
        sql.setParam("userId", ShiroUtil.getPrincipalProperty("id"));
        List<NutMap> list = baseService.listMap(sql);
        // Only the first returned row is inspected. The query has no ordering, so with several
        // reviews the inspected row is not fixed.
        NutMap nutMap = list.stream().findFirst().orElse(null);
        if (nutMap != null && Strings.isNotBlank(nutMap.getString("commentTarget")) && "1".equals(nutMap.getString("assessmentMode"))) {
            return Result.success().addData(1);
        } else {
            return Result.success().addData(0);
        }
    }

    @At
    @ViReturn
    public Object onLoad(PageForm pageForm, @Param("annual") String annual) {
        Sql sql = Sqls.create("SELECT\n" +
                "\tcp.*,\n" +
                "\tcz.annual,\n" +
                "\tcz.assessment,\n" +
                "\tcz.assessmentMode,\n" +
                "\tcz.scoringMode,\n" +
                "\tcz.commentTarget\n" +
                "FROM\n" +
                "\t`comment_peo` cp\n" +
                "\tLEFT JOIN `comment_zb` cz ON cz.id = cp.zbId\n" +
                "$condition\n");
        CndPlus cnd = CndPlus.create();
        // Filters by annual only when one is given, and always limits to the current user's
        // reviews, newest first.
        cnd.andEX("cz.annual", "=", annual);
        cnd.and("cp.userId", "=", ShiroUtil.getPrincipalProperty("id"));
        cnd.desc("cp.reviewTime");
        sql.setCondition(cnd);
        return baseService.listPageMap(pageForm.getPageNumber(), pageForm.getPageSize(), sql);
    }

    @At
    @ViReturn
    public Object getBzById(@Param("peoId") String peoId) {
        return commentPeoService.getBzById(peoId);
    }

    /**
     * 本工会中拥有指定角色的人员
     */
    @At
    @ViReturn
    public Object getPresidents() {
        // LEFT JOINs are used, but the role-id filter keeps only users holding GH01 or GH02.
        // Grouping by user gives one row per person, with presidents listing each distinct
        // name(role) pair comma-separated and evaluatedPersonType taking one matched role name.
        Sql sql = Sqls.create("SELECT\n" +
                "\tu.id,\n" +
                "\tu.loginname,\n" +
                "\tu.username,\n" +
                "\tsr.`name` evaluatedPersonType,\n" +
                "\tGROUP_CONCAT( DISTINCT u.username, '(', sr.`name`, ')' ) presidents\n" +
                "FROM\n" +
                "\t`user` u\n" +
                "\tLEFT JOIN `sys_user_role` sur ON u.id = sur.userId\n" +
                "\tLEFT JOIN `sys_role` sr ON sur.roleId = sr.id\n" +
                "$condition\n");
        CndPlus cnd = CndPlus.create();
        cnd.and("sr.`id`", "in", Lang.array(GH01, GH02));
        cnd.and("u.unionid", "=", Vi.getUnionId());
        cnd.groupBy("u.id");
        cnd.asc("u.loginname");
        sql.setCondition(cnd);
        return baseService.listMap(sql);
    }
}
