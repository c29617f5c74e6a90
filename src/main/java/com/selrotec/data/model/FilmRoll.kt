package com.selrotec.data.model

import java.util.Date
import java.util.UUID

/**
 * 胶卷数据模型
 * 表示一卷胶卷的完整信息
 */
data class FilmRoll(
    val id: String = UUID.randomUUID().toString(),
    var name: String = "",               // 胶卷名称
    var model: String = "",              // 胶卷型号
    var cameraModel: String? = null,     // 拍摄设备名称
    var cameraModelId: String? = null,   // 拍摄设备（相机预设 ID）
    var lensModel: String? = null,       // 主镜头名称
    var lensModelId: String? = null,     // 主镜头 ID
    var lensModels: List<LensRef>? = null, // 镜头列表
    var isCustom: Boolean = false,       // 是否为自定义胶卷
    val createdAt: Date = Date(),        // 创建时间
    var shootingDate: Date? = null,      // 拍摄日期
    var shootingStartDate: Date? = null, // 拍摄开始日期
    var shootingEndDate: Date? = null,   // 拍摄结束日期
    var location: LocationInfo? = null,  // 拍摄地点
    var locations: List<LocationInfo>? = null,  // 拍摄地点列表
    var photos: List<Photo> = emptyList(),  // 导入的照片列表
    var photoCount: Int = 0,             // 照片总数
    var coverUrl: String? = null,        // 封面图URL
    var modelId: String? = null,         // 胶卷型号ID
    var labId: String? = null,           // 冲洗服务提供方ID
    var labName: String? = null,         // 冲洗服务提供方名称
    var secret: String? = null,          // 安全密钥
    var orderStatus: String? = null,     // 订单状态
    var rawStatus: String? = null,       // 原始状态
    var photoEvidence: Map<String, String>? = null, // 证拍照片URL
    var returnPhotosUrl: String? = null, // 归还照片URL
    var returnPhotos: List<String>? = null, // 归还照片列表
    var trackingNumber: String? = null,  // 物流单号
    var orderNumber: String? = null,     // 订单编号
    var orderUuid: String? = null,       // 订单UUID
    var orderItemId: String? = null,     // 订单项ID
    var rollUuid: String? = null,        // 胶卷UUID
    var orderRollIndex: Int? = null,     // 订单内序号
    var frameFormat: String? = null,     // 画幅类型
    var frameSize: String? = null,       // 画面尺寸
    var frameSizeId: String? = null,     // 底片格式ID
    var developmentFilmInfo: String? = null, // 成卷底片信息
    var developmentProcess: String? = null, // 成卷冲洗工艺
    var developmentNotes: String? = null, // 成卷冲洗备注
    var developmentScheduledDateAt: Date? = null, // 预期交付时间
    var developmentScannerModel: String? = null,  // 成卷扫描仪型号
    var developmentScannerModelId: String? = null, // 成卷扫描仪型号ID
    var photoSortOrder: String? = null,  // 照片排序
    var notes: String? = null,           // 备注
    var halfFrameSplitState: HalfFrameSplitState? = null, // 胶卷级半格拆开状态
    var cloudSyncEnabled: Boolean = false, // 是否允许同步该胶卷到云端
    var syncStatus: String = "LOCAL_ONLY", // 同步状态
    var serverVersion: Int = 0,           // 服务端返回的版本号
    var lastSyncedAt: Long? = null,       // 最近一次同步成功时间
    var ownerScope: String = "device_local", // 归属范围
    var ownerUserId: String? = null,      // 归属用户ID
    var pendingLoginMigration: Boolean = true // 是否等待登录迁移
)
