package unnamed

typealias FilmPhotoEntity = com.selrotec.data.model.Photo
