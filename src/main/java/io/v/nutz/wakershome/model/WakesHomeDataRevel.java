/*
 * Material record in one union. The user, unit and union fields record who added it, and the
 * belongToUnion fields record the union it is filed under. The tests show the two differing when a
 * user of u1 files material for u2.
 */
package io.v.nutz.wakershome.model;

import io.v.nutz.sys.models.Sys_file;
import lombok.Data;
import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Name;
import org.nutz.dao.entity.annotation.Table;

import java.util.List;

/**
 * 资料
 */
@Data
@Table("wakes_home_data_revel")
public class WakesHomeDataRevel {

    @Name
    private String id;
    private String revelName;
    private String typeId;
    private String time;
    private String userId;
    private String username;
    private String loginName;
    private String unitId;
    private String unitName;
    private String unionId;
    private String unionName;
    private String belongToUnionId;
    private String belongToUnionName;
    /**
     * The attachment list is stored as one MySQL JSON column of Sys_file objects.
     */
    @ColDefine(type = ColType.MYSQL_JSON)
    private List<Sys_file> files;
}
