/*
 * Runs one write for a single film roll entity on a database connection, choosing delete, update
 * or insert by the kind byte fixed at construction. The repository's adapters do the work; invoke
 * only casts its argument and returns Unit.
 */
package unnamed;

import com.selrotec.data.local.entity.FilmRollEntity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class FilmRollActionHandler implements Function1 {

    public final byte kind;

    public final FilmRollDaoImpl repository;

    public final FilmRollEntity entity;

    public FilmRollActionHandler(
            FilmRollDaoImpl repository,
            FilmRollEntity entity,
            byte kind) {

        this.kind = kind;

        this.repository = repository;

        this.entity = entity;
    }

    @Override
    public final Object invoke(Object conn) {

        // Any argument that is not a DatabaseConnection throws ClassCastException here.
        DatabaseConnection connectionObj = (DatabaseConnection) conn;
        FilmRollDaoImpl repository = this.repository;
        FilmRollEntity entity = this.entity;

        // kind 0 deletes, 1 updates, and any other value, such as 2, inserts.
        switch (this.kind) {
            case 0 -> {
                repository.__deleteAdapterOfFilmRollEntity.handle(connectionObj, entity);
                return Unit.INSTANCE;
            }
            case 1 -> {
                repository.__updateAdapterOfFilmRollEntity.handle(connectionObj, entity);
                return Unit.INSTANCE;
            }
            default -> {
                repository.__insertAdapterOfFilmRollEntity.insert(connectionObj, entity);
                return Unit.INSTANCE;
            }
        }
    }
}
