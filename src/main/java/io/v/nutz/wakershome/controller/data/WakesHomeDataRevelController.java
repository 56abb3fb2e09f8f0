/*
 * Serves the platform pages that manage union "revel" records: a union tree with per-union record
 * counts, a filtered paged list, add, edit and delete, and zip downloads of the files attached to
 * records. Rows are read and written through the injected Dao and the service's SQL helpers, while
 * attached file contents are fetched from FTP using each Sys_file's filepath. Both download
 * methods stage files in randomly named local directories, zip them, stream the zip, and then
 * remove both directories in a finally block. Every endpoint requires the same permission.
 */
package io.v.nutz.wakershome.controller.data;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.StrUtil;
import cn.wizzer.framework.page.Pagination;

import io.v.nutz.annontation.ViReturn;
import io.v.nutz.base.result.Result;
import io.v.nutz.base.utils.Vi;
import io.v.nutz.modules.models.PageForm;
import io.v.nutz.sys.models.Sys_file;
import io.v.nutz.sys.models.Sys_union;
import io.v.nutz.sys.models.User;
import io.v.nutz.wakershome.model.WakesHomeDataRevel;
import io.v.nutz.wakershome.service.WakesHomeInfoService;
import io.v.nutz.web.commons.utils.FileUtil;
import io.v.nutz.web.commons.utils.ShiroUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.nutz.boot.starter.ftp.FtpService;
import org.nutz.dao.Cnd;
import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Criteria;
import org.nutz.dao.sql.Sql;
import org.nutz.ioc.aop.Aop;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.Lang;
import org.nutz.lang.random.R;
import org.nutz.lang.util.NutMap;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;
import org.nutz.mvc.annotation.Param;

@IocBean
@Ok("json:full")
@At("/platform/wakeshome/data/revel")
public class WakesHomeDataRevelController {

    @Inject
    private Dao dao;
    @Inject
    private WakesHomeInfoService wakesHomeInfoService;
    @Inject
    private FtpService ftpService;

    @At("")
    @Ok("beetl:/platform/wakeshome/data/revel.html")
    @RequiresPermissions("wakeshome.data.revel")
    public void index(){}

    @At
    @ViReturn
    @RequiresPermissions("wakeshome.data.revel")
    public Object getTreeData(@Param("year") String year, @Param("revelName") String revelName, @Param("typeId") String typeId){
        NutMap nutMap = NutMap.NEW();
        nutMap.setv("unionname", "工会委员会");
        // The record filters go into the correlated count subquery through $revelCount, not into
        // the outer $condition, so a union with no matching records still appears with a count of
        // zero.
        Sql sql = Sqls.create("select\n" +
                "  un.*,\n" +
                "  (select count(*) from wakes_home_data_revel whdr where whdr.belongToUnionId = un.id $revelCount) as revelCount\n" +
                "from\n" +
                "  sys_union un\n" +
                "  $condition\n");
        Criteria criteria = Cnd.cri();
        // With top switched off, the where group renders without a leading WHERE keyword, so the
        // rendered conditions can be appended after "and" inside the subquery.
        criteria.where().setTop(false);
        if(StringUtils.isNotBlank(year)){
            criteria.where().and("year(whdr.time)", "=", year);
        }
        if(StringUtils.isNotBlank(revelName)){
            criteria.where().and(Cnd.likeEX("whdr.revelName", revelName));
        }
        if(StringUtils.isNotBlank(typeId)){
            criteria.where().and("whdr.typeId", "=", typeId);
        }
        if(!criteria.where().isEmpty()) {
            // Only non-empty filters are spliced in. For example, year 2023 with a typeId yields
            // "and" followed by the year(whdr.time) and whdr.typeId conditions joined with AND.
            sql.vars().set("revelCount", "and " + criteria.toSql(null));
        }
        Cnd cnd = Cnd.NEW();
        // Users holding neither listed role see only their own union's row, while those roles see
        // every union.
        if(!ShiroUtil.hasAnyRoles("sysadmin,A06")){
            cnd.and("un.id", "=", Vi.getUnionId());
        }
        cnd.asc("un.unioncode");
        sql.setCondition(cnd);
        nutMap.setv("child", wakesHomeInfoService.listMap(sql));
        return List.of(nutMap);
    }

    @At
    @RequiresPermissions("wakeshome.data.revel")
    public Object pageData(PageForm pageForm, @Param("year") String year, @Param("revelName") String revelName, @Param("typeId") String typeId, @Param("unionId") String unionId){
        try {
            Sql sql = Sqls.create("SELECT\n" +
                    "\twhdr.*,\n" +
                    "\twhdt.typeName\n" +
                    "FROM\n" +
                    "\twakes_home_data_revel whdr\n" +
                    "\tLEFT JOIN wakes_home_data_type whdt ON whdr.typeId = whdt.id\n" +
                    "$condition\n");

            Cnd cnd = Cnd.NEW();
            // andEX adds a condition only when its value is non-empty, so an omitted year, typeId
            // or unionId does not filter.
            cnd.andEX("year(whdr.time)", "=", year);
            if(StrUtil.isNotBlank(revelName)){
                cnd.and(Cnd.likeEX("whdr.revelName", revelName));
            }
            cnd.andEX("whdr.typeId", "=", typeId);
            cnd.andEX("whdr.belongToUnionId", "=", unionId);
            cnd.desc("whdr.time");
            sql.setCondition(cnd);

            Pagination pagination = wakesHomeInfoService.listPageMap(pageForm.getPageNumber(), pageForm.getPageSize(), sql);
            // Any failure in building or running the query is printed and reported as
            // Result.error() rather than thrown.
            return Result.success(pagination);
        }catch (Exception e){
            e.printStackTrace();
            return Result.error();
        }
    }

    @At
    @ViReturn
    @RequiresPermissions("wakeshome.data.revel")
    public Object doAdd(WakesHomeDataRevel wakesHomeDataRevel){
        // The creator, unit and union fields are copied from the logged-in user's row, so values
        // posted for those fields are overwritten.
        User user = dao.fetch(User.class, Cnd.where("id", "=", ShiroUtil.getUserId()));
        wakesHomeDataRevel.setId(R.UU32());
        wakesHomeDataRevel.setUserId(user.getId());
        wakesHomeDataRevel.setUsername(user.getUsername());
        wakesHomeDataRevel.setLoginName(user.getLoginname());
        wakesHomeDataRevel.setUnitId(user.getUnitid());
        wakesHomeDataRevel.setUnitName(user.getUnitname());
        wakesHomeDataRevel.setUnionId(user.getUnionid());
        wakesHomeDataRevel.setUnionName(user.getUnionname());
        wakesHomeDataRevel.setTime(DateUtil.now());
        // When a target union id is posted, its name is looked up so the stored name matches the
        // id. Otherwise the record belongs to the creator's own union.
        if(StrUtil.isNotBlank(wakesHomeDataRevel.getBelongToUnionId())){
            Sys_union union = dao.fetch(Sys_union.class, wakesHomeDataRevel.getBelongToUnionId());
            wakesHomeDataRevel.setBelongToUnionName(union.getUnionname());
        }else{
            wakesHomeDataRevel.setBelongToUnionId(user.getUnionid());
            wakesHomeDataRevel.setBelongToUnionName(user.getUnionname());
        }
        dao.fastInsert(wakesHomeDataRevel);
        return null;
    }

    @At
    @ViReturn
    @RequiresPermissions("wakeshome.data.revel")
    public Object doEdit(WakesHomeDataRevel wakesHomeDataRevel){
        // Writes the request-bound object to the row that has the same primary key. The creator
        // fields that doAdd fills are not reset here.
        dao.update(wakesHomeDataRevel);
        return null;
    }

    @At
    @ViReturn
    @Aop("txREAD_COMMITTED")
    @RequiresPermissions("wakeshome.data.revel")
    public Object doDelete(String id){
        WakesHomeDataRevel revel = dao.fetch(WakesHomeDataRevel.class, id);
        if(revel != null){
            if(revel.getFiles() != null && !revel.getFiles().isEmpty()){
                // Collecting into a set removes repeated ids before they are used in the IN
                // clause.
                Set<String> fileIds = revel.getFiles().stream().map(Sys_file::getId).collect(Collectors.toSet());
                dao.clear(Sys_file.class, Cnd.where("id", "in", fileIds));
            }
            dao.clear(WakesHomeDataRevel.class, Cnd.where("id", "=", id));
        }
        return null;
    }

    @At
    @Ok("void")
    @RequiresPermissions("wakeshome.data.revel")
    public void exportAllFileByUnionId(String unionId, String unionName, HttpServletResponse response){
        // Clears any headers or status already buffered, so the download content type and
        // disposition are the only headers set here.
        response.reset();
        response.setContentType("application/x-msdownload;charset=utf-8");
        // Fresh UU32 directory names keep concurrent exports from sharing staging or zip folders.
        String tmpPath = "tmp/" + R.UU32();
        String aimsDir = "zipTmp/" + R.UU32();
        List<WakesHomeDataRevel> query = dao.query(WakesHomeDataRevel.class, Cnd.where("belongToUnionId", "=", unionId));
        try {
            File tmpDir = resolveInside(new File(tmpPath), unionName + "附件汇总");
            tmpDir.mkdirs();
            // When the union has no records, no zip is built and the response carries no body.
            if(Lang.isNotEmpty(query)) {
                for (WakesHomeDataRevel revel : query) {
                    // Records with the same name share one folder. A later file with the same
                    // filename replaces an earlier one.
                    File tDir = resolveInside(tmpDir, revel.getRevelName());
                    tDir.mkdirs();
                    if (Lang.isNotEmpty(revel.getFiles())) {
                        for (Sys_file file : revel.getFiles()) {
                            try (FileOutputStream outputStream = new FileOutputStream(resolveInside(tDir, file.getFilename()))) {
                                ftpService.download(file.getFilepath(), outputStream);
                            }
                        }
                    }
                }
                String aimsName = unionName + "附件汇总.zip";
                // Resolves the same directory and name handed to compressToZip, so a name that
                // would escape aimsDir fails before any zip is written.
                File aimsFile = resolveInside(new File(aimsDir), aimsName);
                FileUtil.compressToZip(tmpDir.getPath(), aimsDir, aimsName);
                // URLEncoder percent-encodes the non-ASCII name and turns spaces into "+".
                response.setHeader("content-disposition", "attachment;filename=" + URLEncoder.encode(aimsName, "UTF-8"));
                try (FileInputStream inputStream = new FileInputStream(aimsFile)) {
                    IOUtils.copy(inputStream, response.getOutputStream());
                }
                aimsFile.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // If streaming has already committed the response, this status can no longer reach the
            // client.
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        } finally {
            // Runs on success, failure and the empty case, removing both random directories and
            // everything beneath them.
            FileUtil.deleteDir(new File(tmpPath));
            FileUtil.deleteDir(new File(aimsDir));
        }

    }

    @At
    @Ok("void")
    @RequiresPermissions("wakeshome.data.revel")
    public void exportAllFileById(String id, HttpServletResponse response){
        response.reset();
        response.setContentType("application/x-msdownload;charset=utf-8");
        WakesHomeDataRevel dataRevel = dao.fetch(WakesHomeDataRevel.class, Cnd.where("id", "=", id));
        String tmpPath = "tmp/" + R.UU32();
        String aimsDir = "zipTmp/" + R.UU32();
        try {
            File tmpDir = resolveInside(new File(tmpPath), dataRevel.getBelongToUnionName() + dataRevel.getRevelName() + "附件汇总");
            tmpDir.mkdirs();
            if(Lang.isNotEmpty(dataRevel.getFiles())) {
                for (Sys_file file : dataRevel.getFiles()) {
                    try (FileOutputStream outputStream = new FileOutputStream(resolveInside(tmpDir, file.getFilename()))) {
                        ftpService.download(file.getFilepath(), outputStream);
                    }
                }
            }
            String aimsName = dataRevel.getBelongToUnionName() + dataRevel.getRevelName() + "附件汇总.zip";
            File aimsFile = resolveInside(new File(aimsDir), aimsName);
            FileUtil.compressToZip(tmpDir.getPath(), aimsDir, aimsName);
            response.setHeader("content-disposition", "attachment;filename=" + URLEncoder.encode(aimsName, "UTF-8"));
            try (FileInputStream inputStream = new FileInputStream(aimsFile)) {
                IOUtils.copy(inputStream, response.getOutputStream());
            }
            aimsFile.delete();
        } catch (Exception e) {
            e.printStackTrace();
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        } finally {
            FileUtil.deleteDir(new File(tmpPath));
            FileUtil.deleteDir(new File(aimsDir));
        }
    }

    /**
     * Builds base/name and accepts it only if its canonical path lies below base's canonical path
     * plus a separator. For example, with base tmp/x, the name "../y" resolves to tmp/y and is
     * rejected, and "." resolves to tmp/x itself and is rejected too.
     */
    private static File resolveInside(File base, String name) throws IOException {
        // String.valueOf turns a null name into the literal file name "null" instead of throwing.
        File target = new File(base, String.valueOf(name));
        String basePath = base.getCanonicalPath() + File.separator;
        if (!target.getCanonicalPath().startsWith(basePath)) {
            throw new IOException("Invalid file name: " + name);
        }
        return target;
    }
}
