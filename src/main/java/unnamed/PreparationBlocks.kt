package unnamed

typealias PreparationBlocks = PhotoUploadService
