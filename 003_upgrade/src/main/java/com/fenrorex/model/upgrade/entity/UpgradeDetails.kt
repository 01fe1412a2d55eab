package com.fenrorex.model.upgrade.entity

/**
 * @Description 升级信息相关实体
 */
data class UpgradeDetails(
        var type: Int,
        var forces: Int,
        var description: String? = null,
        var versionName: String? = null,
        var versionCode: String? = null,
        var packagePath: String? = null,
        var packageSize: Long = 0,
        var md5: String? = null
)
