package unnamed

/**
 * 胶卷组信息
 */
data class RollGroupInfo(
    val id: String,                        // 组ID
    val displayName: String,               // 胶卷名称
    val rolls: List<UserFilmRoll>,         // 该组的胶卷

    val coverUrl: String?,                 // 封面图片 URL
    val isSelrotecC200: Boolean,             // 是否为 Selrotec C200
    val isFormat120: Boolean,              // 是否为 120 胶卷
    val availableProcesses: List<CloudProcessType>, // 可用的显影类型

    val formatText: String,                // 格式显示文本
    val processText: String,               // 工艺显示文本
    val pushPullLevel: Int,                // 推拉挡位
    val scanProcessText: String,           // 扫描加工显示文本
    val fileSizeText: String,              // 文件大小显示文本

    val selectedSkuId: String?,            // 当前选择的规格 SKU ID
    val selectedScannerModel: String? = null, // 当前选择的扫描仪型号
    val selectedSpecValues: Map<String, SpecValue> = emptyMap(), // 当前选择的规格值
    val priceCents: Int? = null,           // 价格（分）
    val skuSpecDisplayText: String? = null // SKU 规格显示文本
)
