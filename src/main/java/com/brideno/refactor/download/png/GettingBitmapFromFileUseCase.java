/*
 * Loads a Bitmap from a file on disk and hands it out as a one-item Observable through the shared
 * UseCase base. Decoding runs when the observable is built, not when it is subscribed.
 */
package com.brideno.refactor.download.png;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.brideno.refactor.usecase.base.UseCase;

import io.reactivex.Observable;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class GettingBitmapFromFileUseCase extends UseCase<Bitmap, File> {
    @Override
    public Observable<Bitmap> buildUseCaseObservable(File param) {
        return Observable.just(loadImageFromStorage(param));
    }

    private Bitmap loadImageFromStorage(File file) {
        try (FileInputStream input = new FileInputStream(file)) {
            return BitmapFactory.decodeStream(input);
        } catch (IOException e) {
            // An IOException from opening or reading the file becomes an unchecked
            // IllegalStateException that carries only the original message.
            throw new IllegalStateException(e.getMessage());
        }
    }
}
